/*
 * Scans the messages of each SMS-received broadcast in order. It reports the first standalone run
 * of 4 to 8 digits to the ScreenTrackable given at construction, then stops.
 */
package com.dalvavel.app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hears incoming SMS and hands the first code of 4 to 8 digits in a message to the screen.
 */
public final class SmsReceiver extends BroadcastReceiver {

    public interface ScreenTrackable {
        void onSmsOtpReceived(String otp);
    }

    private final ScreenTrackable screen;

    public SmsReceiver(ScreenTrackable screen) {
        this.screen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            // Word boundaries keep longer numbers out: "Code 123456 expires" yields 123456, but a
            // 10-digit phone number matches no part of itself.
            Matcher code = Pattern.compile("\\b\\d{4,8}\\b").matcher(message.getMessageBody());
            if (code.find()) {
                screen.onSmsOtpReceived(code.group());
                // Stops at the first code found, so later messages in the same broadcast are
                // ignored.
                return;
            }
        }
    }
}
