// Draws an activity's view tree into a PNG and lists the texts a person would see.
package com.welberel.wellfit_ya.run;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Needs @GraphicsMode(NATIVE) (or -Drobolectric.graphicsMode=NATIVE); only the decor view is drawn, no system bars. */
public final class Screens {
    private Screens() {}

    public static Bitmap capture(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (png != null) {
            File dir = png.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return bitmap;
    }

    /** Texts of the shown TextViews (buttons, switches, toolbar title...) and content descriptions of other leaves. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view.getContentDescription() != null && !(view instanceof ViewGroup)) {
            texts.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
