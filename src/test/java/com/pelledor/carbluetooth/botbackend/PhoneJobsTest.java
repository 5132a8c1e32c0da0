/*
 * Speaks call, SMS, contact and app-launch sentences to the running app and checks the rows,
 * intents or SMS that follow. The mic and contacts permissions are granted in `beforeLaunch`,
 * before the app starts, and single tests revoke that state. Calls and messages take two steps:
 * the first sentence only adds a question row. The intent or SMS follows only a later "确定", while
 * "取消" ends the exchange with a row and no action. The `upload` helper starts from the settings
 * entry of the front screen, so it must run while the chat screen is in front.
 */
package com.pelledor.carbluetooth.botbackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.CompoundButton;

import com.pelledor.carbluetooth.AppTest;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/** Call, SMS, contact and app-launch sentences, answered by the running app on a phone with contacts. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest extends AppTest {

    @Override
    protected void beforeLaunch() throws Exception {
        // the user has let the app use the mic and read the contacts
        shadowOf(player.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
    }

    /** The user turns on an upload switch of the settings screen and goes back. */
    private void upload(int switchId) throws Exception {
        ((CompoundButton) tap(player.front().findViewById(R.id.tv_settings)).findViewById(switchId)).setChecked(true);
        // Returns to the chat screen, so that sentences spoken next reach it.
        back();
    }

    @Test
    public void aPhoneContactIsCalledOnceConfirmed() throws Exception {
        player.say("打电话给张三");
        assertEquals("拨打电话：张三:13800000000。是否确认拨打？", lastRow().getMessage());
        player.say("确定");

        // The call intent appears only after the confirming sentence, and it carries the contact's
        // number as a tel: URI.
        assertEquals(Intent.ACTION_CALL, lastSent().getAction());
        assertEquals("tel:13800000000", lastSent().getDataString());
    }

    @Test
    public void anUploadedContactWithTwoNumbersIsOfferedAsAList() throws Exception {
        // Contact upload is turned on before the request. Two numbers for one name then come back
        // as a candidate list.
        upload(R.id.switch_upload_contact);

        player.say("打电话给李四");
        VoiceReply list = lastRow();
        assertEquals(VoiceReply.TYPE_CANDIDATE_LIST, list.getType());
        assertEquals(2, list.getCandidates().size());
        // the bot takes the choice
        player.say("第二个");
        // Choosing the second candidate asks again, for the second number, and "取消" then ends the
        // exchange without a call.
        assertEquals("拨打电话：李四:02788886666。是否确认拨打？", lastRow().getMessage());
        player.say("取消");
        assertEquals("取消拨打", lastRow().getMessage());
    }

    @Test
    public void theCallLogIsOpened() throws Exception {
        player.say("查看通话记录");

        assertEquals(Intent.ACTION_VIEW, lastSent().getAction());
        assertEquals(CallLog.Calls.CONTENT_URI, lastSent().getData());
    }

    @Test
    public void anSmsIsSentOnlyOnceConfirmed() throws Exception {
        // The shadow records the last text sent, so its absence or content shows whether an SMS
        // went out.
        ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());

        player.say("给张三发短信说我晚点到");
        player.say("取消");
        assertEquals("取消发送", lastRow().getMessage());
        // After the cancel no SMS was recorded.
        assertNull(smsManager.getLastSentTextMessageParams());

        player.say("给张三发短信说我晚点到");
        // The recipient's number and the text are split out of one sentence and echoed in the
        // confirmation question.
        assertEquals("发送短信 张三:13800000000，内容为:我晚点到。是否确认发送？", lastRow().getMessage());
        player.say("确定");
        assertEquals("13800000000", smsManager.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("我晚点到", smsManager.getLastSentTextMessageParams().getText());
        assertTrue(player.news().contains("[toast] 短信发送成功"));
    }

    @Test
    public void contactsAreFoundEditedAndOpenedForDeletion() throws Exception {
        player.say("张三的电话是多少");
        assertEquals("找到联系人 张三 13800000000", lastRow().getMessage());

        player.say("新建联系人张三13800000000");
        assertEquals("编辑联系人 张三", lastRow().getMessage());
        // Creating a contact opens the editor with the number in the insert extra, rather than
        // writing the contact directly.
        assertEquals(Intent.ACTION_EDIT, lastSent().getAction());
        assertEquals("13800000000", lastSent().getStringExtra(ContactsContract.Intents.Insert.PHONE));

        player.say("删除联系人张三");
        assertEquals("删除联系人 张三", lastRow().getMessage());
        assertEquals(Intent.ACTION_VIEW, lastSent().getAction());
        // Deleting opens the contact with id 1 for the user, rather than removing it.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1"), lastSent().getData());
    }

    @Test
    public void aContactAskedForBeforeTheContactsPermissionIsFoundOnceItIsGranted() throws Exception {
        // The permission is denied after launch, so the first lookup runs without it and finds no
        // contact.
        shadowOf(player.app).denyPermissions(Manifest.permission.READ_CONTACTS);

        player.say("张三的电话是多少");
        assertEquals("未查找到联系人", lastRow().getMessage());
        // It is denied again before the second sentence, so that request also meets a missing
        // permission and gets the permission message.
        shadowOf(player.app).denyPermissions(Manifest.permission.READ_CONTACTS);
        player.say("打电话给赵六");
        assertEquals("缺少读取联系人权限，无法查询联系人", lastRow().getMessage());
        // the app asked for the permission and the user granted it
        player.say("张三的电话是多少");
        assertEquals("找到联系人 张三 13800000000", lastRow().getMessage());
    }

    @Test
    public void anInstalledAppIsStarted() throws Exception {
        // This is the component the first launch must target.
        ComponentName main = new ComponentName("com.example.wechat", "com.example.wechat.Main");
        // a second app, its label with a plus
        ComponentName cppMain = player.installApp("cpp", "C++编程");
        // the app reads the installed apps once per process, here one JVM for all tests
        AppLauncher.refreshApps();
        // App upload is turned on before the launch requests are spoken.
        upload(R.id.switch_upload_app);

        player.say("打开微信");

        assertEquals("正在为您打开微信", lastRow().getMessage());
        assertEquals(main, lastSent().getComponent());

        player.say("打开C++编程");
        assertEquals("正在为您打开C++编程", lastRow().getMessage());
        // The label with "++" must match as spoken and start that app's component.
        assertEquals(cppMain, lastSent().getComponent());
    }
}
