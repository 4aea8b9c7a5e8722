package helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrobex.verif.Chat;

import utilities.Consts;

/**
 * Receives the push messages and hands their text to the open chat.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Chat.setPushMessage(intent.getStringExtra(Consts.EXTRA_MESSAGE));
    }
}
