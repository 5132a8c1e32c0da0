/*
 * Checks how RecognitionResult.parse reads the recogniser's JSON. A final_result type marks the
 * result final and exposes the results_recognition array, a partial_result type is not final, and
 * a finish message counts as a success only when its error is 0.
 */
package com.pelledor.carbluetooth.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecognitionResultTest {

    @Test
    public void finalPartialCarriesTheSentence() {
        RecognitionResult result = RecognitionResult.parse(
                "{\"results_recognition\":[\"今天天气怎么样\"],\"result_type\":\"final_result\",\"error\":0}");
        assertTrue(result.isFinal());
        assertArrayEquals(new String[]{"今天天气怎么样"}, result.getResults());
    }

    @Test
    public void interimPartialIsNotFinal() {
        RecognitionResult result = RecognitionResult.parse(
                "{\"results_recognition\":[\"今天\"],\"result_type\":\"partial_result\"}");
        // No error field is given here, so isFinal comes out false from result_type alone.
        assertFalse(result.isFinal());
    }

    @Test
    public void finishWithAnErrorIsNoSuccess() {
        assertTrue(RecognitionResult.parse("{\"error\":0,\"desc\":\"Speech Recognize success.\"}").isSuccess());
        assertFalse(RecognitionResult.parse("{\"error\":7,\"desc\":\"No recognition result match\"}").isSuccess());
    }
}
