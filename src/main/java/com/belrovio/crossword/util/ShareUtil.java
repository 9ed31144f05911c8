package com.belrovio.crossword.util;

import android.content.Context;
import android.content.Intent;

public class ShareUtil {

    /**
     * Opens the system chooser for sending the text as plain text, titled with the subject.
     */
    public static void share(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
