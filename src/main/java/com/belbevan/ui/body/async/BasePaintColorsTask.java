/*
 * Colors a set of buttons by pain level once a background step has produced a map from each button
 * to a pain representation. Subclasses supply the background work and can use
 * createPainRepresentation to turn each log into a representation, or null when the log should not
 * be painted. onPostExecute then runs on the UI thread and writes text, a background tint and a
 * tag onto each non-null button.
 */
package com.belbevan.ui.body.async;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.widget.Button;

import com.belbevan.R;
import com.belbevan.model.greendao.OALog;

import java.util.Iterator;
import java.util.Map;

public abstract class BasePaintColorsTask extends AsyncTask<Map<String, OALog>, Void, Map<Button, PainRepresentation>> {
    @Override
    protected void onPostExecute(Map<Button, PainRepresentation> buttonPaintDrawableMap) {
        super.onPostExecute(buttonPaintDrawableMap);
        if (buttonPaintDrawableMap != null) {
            Iterator<Button> buttonIterator = buttonPaintDrawableMap.keySet().iterator();
            while (buttonIterator.hasNext()) {
                Button button = buttonIterator.next();
                if (button != null) {
                    PainRepresentation painRepresentation = buttonPaintDrawableMap.get(button);
                    if (painRepresentation == null) {
                        button.setText("");
                        // A null representation clears the button: empty text and a transparent
                        // tint. mutate() keeps the tint from reaching other views that share the
                        // same background drawable state.
                        button.getBackground().mutate().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
                    } else {
                        button.setText(painRepresentation.value);
                        button.getBackground().mutate().setColorFilter(painRepresentation.colorFilter);
                        button.invalidate();
                    }
                    // The tag is set even when the representation is null, so a value left from an
                    // earlier pass is replaced.
                    button.setTag(R.id.painrepresentation_key, painRepresentation);
                }
            }
        }
    }


    protected PainRepresentation createPainRepresentation(OALog log) {
        if (log != null && shouldPaintLog(log)) {
            return new PainRepresentation(Float.valueOf(log.getAmount()));
        } else {
            return null;
        }
    }

    protected boolean shouldPaintLog(OALog currentLog) {
        // Only a positive amount is painted, so a null, zero or negative amount gives a null
        // representation and a cleared button.
        return (currentLog.getAmountAsDouble() != null && currentLog.getAmountAsDouble() > 0.0);
    }



}
