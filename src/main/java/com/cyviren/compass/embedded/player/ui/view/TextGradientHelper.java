/*
 * Paints a TextView's text with a horizontal LinearGradient set as the shader on its Paint, either
 * between two resource colours or from white to white. The view is then invalidated so it redraws
 * with the new shader. A null view is ignored.
 */
package com.cyviren.compass.embedded.player.ui.view;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.valnetec.drive.R;

/**
 * 文本渐变辅助类
 */
public class TextGradientHelper {

    public static  void  applyBlueGreenGradient(TextView textView) {
        if (textView == null) return;
        // The gradient runs from x=0 to the text width measured at this moment. CLAMP keeps the
        // end colour past that width, so if the text later grows, the extra characters take the
        // second colour until this is applied again.
        LinearGradient linearGradient = new LinearGradient(
                0,
                0,
                textView.getPaint().measureText(textView.getText().toString()), // 文字宽度
                0,
                ResourcesCompat.getColor(textView.getResources(), R.color.color_12c5ac, null),
               ResourcesCompat.getColor(textView.getResources(), R.color.color_07a6e5, null),
                Shader.TileMode.CLAMP
        );
        textView.getPaint().setShader(linearGradient);
        textView.invalidate();
    }

    public static  void  applyWhiteGradient(TextView textView) {
        if (textView == null) return;
        // Both colours are the same white, so the text draws solid white. Setting this shader
        // replaces any gradient set earlier by applyBlueGreenGradient.
        LinearGradient linearGradient = new LinearGradient(
                0,
                0,
                textView.getPaint().measureText(textView.getText().toString()), // 文字宽度
                0,
                ResourcesCompat.getColor(textView.getResources(), R.color.white, null),
                ResourcesCompat.getColor(textView.getResources(), R.color.white, null),
                Shader.TileMode.CLAMP
        );
        textView.getPaint().setShader(linearGradient);
        textView.invalidate();
    }
}
