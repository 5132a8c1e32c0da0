/*
 * Runs the destination-choice screen: AppConfig.isChoosingDestination is true from initData until
 * onDestroy, and each resume speaks a prompt and opens the microphone when it ends. The speech
 * button restarts recognition and the wave animation. Level events scale the button drawable and
 * the wave radius, and a "NaviFinish" Label cancels listening and closes the screen. onDestroy
 * also turns off MusicPlayer looping and resets AppConfig.retryCount.
 */
package com.pelledor.carbluetooth.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.databinding.ActivityNaviListBinding;
import com.pelledor.carbluetooth.event.Label;
import com.pelledor.carbluetooth.event.Level;
import com.pelledor.carbluetooth.speech.SpeechRecognizer;
import com.pelledor.carbluetooth.speech.TtsSpeaker;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.view.adapter.base.NaviAdapter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows AppConfig.naviItems and drives voice input. Each time the screen resumes, it asks aloud
 * which of several addresses to go to.
 */
public class NaviListActivity extends BaseActivity {
    private ActivityNaviListBinding binding;
    private SpeechRecognizer voiceRecognizer;
    private TtsSpeaker speechManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_navi_list);
        binding.rvNavi.setLayoutManager(new LinearLayoutManager(this));
        EventBus.getDefault().register(this);

        initView();
        initData();
    }

    @Override
    protected void initView() {
        NaviAdapter naviAdapter = new NaviAdapter(AppConfig.naviItems);
        binding.rvNavi.setAdapter(naviAdapter);
    }

    @Override
    protected void initData() {
        binding.titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviListActivity.this.finish();
            }
        });

        AppConfig.isChoosingDestination = true;

        // onPause and onResume call getInstance directly instead of using these fields.
        voiceRecognizer = SpeechRecognizer.getInstance();
        speechManager = TtsSpeaker.getInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speech_button:
                // restartListening always ends by starting the recognizer and the wave. A running
                // wave is then stopped at once with the level reset, and started again only while
                // the recognizer listens and the speaker is silent.
                restartListening();
                if (binding.waveView.isRunning()) {
                    binding.waveView.stopImmediately();
                    binding.speechButton.getDrawable().setLevel(0);
                }
                if (!speechManager.isSpeaking() && voiceRecognizer.isListening()) {
                    binding.waveView.start();
                }
                break;
        }
    }

    /**
     * Speech and any current recognition are stopped first, each with the wave stopped and the
     * drawable level set to 0; startListening is called only after both.
     */
    private void restartListening() {
        if (speechManager.isSpeaking()) {
            speechManager.stop();
            binding.waveView.stop();
            binding.speechButton.getDrawable().setLevel(0);
        }
        if (voiceRecognizer.isListening()) {
            voiceRecognizer.stopListening();
            binding.waveView.stop();
            binding.speechButton.getDrawable().setLevel(0);
        }
        voiceRecognizer.startListening();
        binding.waveView.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSimpleEvent(Label event) {
        switch (event.getLabel()) {
            case "NaviFinish":
                // a row tapped leaves the mic open for the choice, which would drop the guidance
                voiceRecognizer.cancelListening();
                finish();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeChangeEvent(Level event) {
        // The cast applies to getValue alone, before the arithmetic: a value of 10 gives 10 * 6000
        // / 500 + 3000 = 3120, and a wave radius of 10 / 3.0, about 3.33.
        binding.speechButton.getDrawable().setLevel ((int) event.getValue() * 6000 / 500 + 3000);
        binding.waveView.setMaxRadius(event.getValue() / 3.0F);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shared state is reset on the way out: the flag set in initData, MusicPlayer looping and
        // AppConfig.retryCount.
        AppConfig.isChoosingDestination = false;
        EventBus.getDefault().unregister(this);
        MusicPlayer.setLooping(false);
        AppConfig.retryCount = 0;
    }

    /**
     * The prompt and the microphone stop while the screen is not in front; onResume asks again
     * and listens once it has spoken.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TtsSpeaker.getInstance().stop();
        SpeechRecognizer.getInstance().cancelListening();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String msg = "找到多个地址，请问您要去第几个";
        // Listening starts only in onComplete, after the prompt has been spoken; this repeats on
        // every resume and matches the stop in onPause.
        TtsSpeaker.getInstance().speak(msg, new TtsSpeaker.SpeakCallback() {
            @Override
            public void onComplete() {
                SpeechRecognizer.getInstance().startListening();
            }
        });
    }
}
