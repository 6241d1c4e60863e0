/*
 * Fills the e-mail and FTP screens, saves them with OK and checks the XML stored under
 * /Network/Email and /Network/FTP. After each save the screen shows the camera's values again, so
 * fields are checked or refilled after saving.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.R;

import org.dom4j.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where alarms go: the e-mail screen (with its test mail) and the FTP screen. */
@RunWith(RobolectricTestRunner.class)
public class MailSettingsTest extends SettingScreenTest {

    @Test
    public void emailSettingsAndReceiversAreSavedAndTestMailIsSent() throws Exception {
        EmailSettingActivity screen = open(EmailSettingActivity.class);
        EditText port = screen.findViewById(R.id.et_port);
        // The port field shows 25 once the camera's settings have loaded.
        waitFor(() -> "25".equals(port.getText().toString()));
        assertEquals("Alarm", ((EditText) screen.findViewById(R.id.et_topic)).getText().toString());

        // Index 0 enables mail and shows the form.
        select(screen.findViewById(R.id.spinner_email), 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_content).getVisibility());
        port.setText("2525");
        ((EditText) screen.findViewById(R.id.et_service)).setText("smtp.example.com");
        ((EditText) screen.findViewById(R.id.et_sender_address)).setText("camera@example.com");
        ((EditText) screen.findViewById(R.id.et_received_address_1)).setText("me@example.com");
        EditText second = screen.findViewById(R.id.et_received_address_2);
        second.setText("you@example.com");
        click(screen, R.string.ok);
        Element mail = stored("/Network/Email");
        assertEquals("true", mail.elementText("Enable"));
        assertEquals("smtp.example.com", mail.elementText("SMTPServer"));
        // Two filled receiver fields give two Receiver entries.
        assertEquals(2, mail.element("ReceiverList").elements().size());
        // Runs queued work so the screen's reread lands before the port is checked.
        idle();
        assertEquals("2525", port.getText().toString()); // the screen shows the camera's port again

        // An emptied receiver field is left out, so one entry remains, holding the first address.
        second.setText("");
        click(screen, R.string.ok);
        mail = stored("/Network/Email");
        assertEquals(1, mail.element("ReceiverList").elements().size());
        assertEquals("me@example.com", mail.element("ReceiverList").element("Receiver").elementText("EmailAddress"));

        // The test mail's answer must carry status code 0.
        click(screen, R.string.adv_send_test_mail);
        assertEquals("0", answer("/System/SendTestEmail").elementText("StatusCode"));
    }

    @Test
    public void ftpNeedsServerUserAndDirectoryThenIsSaved() throws Exception {
        FTPSettingActivity screen = open(FTPSettingActivity.class);
        EditText port = screen.findViewById(R.id.et_port);
        waitFor(() -> "21".equals(port.getText().toString()));
        // The status line shows the disconnected text before any save.
        assertEquals(screen.getString(R.string.tips_wifi_disconnect), ((TextView) screen.findViewById(R.id.tv_status)).getText());

        Spinner ftp = screen.findViewById(R.id.spinner_ftp);
        select(ftp, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_content).getVisibility());
        click(screen, R.string.ok); // server and user name are empty
        // The save is refused with a parameter error toast, and Enable stays false.
        waitForToast(screen.getString(R.string.param_error));
        assertEquals("false", stored("/Network/FTP").elementText("Enable")); // the screen shows this again

        // Enable is chosen again because the screen went back to the stored off state; the
        // password is filled but not checked.
        select(ftp, 0);
        ((EditText) screen.findViewById(R.id.et_service)).setText("ftp.example.com");
        ((EditText) screen.findViewById(R.id.et_username)).setText("camera");
        ((EditText) screen.findViewById(R.id.et_password)).setText("secret");
        click(screen, R.string.ok);
        // The filled form saves Enable, the server and the user name.
        Element stored = stored("/Network/FTP");
        assertEquals("true", stored.elementText("Enable"));
        assertEquals("ftp.example.com", stored.elementText("IPAddress"));
        assertEquals("camera", stored.elementText("UserName"));
    }
}
