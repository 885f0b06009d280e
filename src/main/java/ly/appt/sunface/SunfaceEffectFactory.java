/*
 * Builds the list of available effects by reading fully qualified class names from the effects
 * string-array resource and instantiating each through its public no-arg constructor. A class that
 * fails to load, construct or cast is logged and skipped, so the result can be shorter than the
 * resource list or empty. Each call builds fresh instances and stores the array in the static
 * field.
 */
package ly.appt.sunface;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import ly.appt.ZaldatixApplication;
import ly.appt.R;
import ly.appt.model.Effect;

public class SunfaceEffectFactory {

    private static Effect[] effects = null;

    public static Effect[] getEffects() {
        String[] classNames = ZaldatixApplication.context().getResources().getStringArray(R.array.effects);
        List<Effect> effectList = new ArrayList<Effect>(10);

        // Instantiate each effect class named in the resources through its no-arg constructor
        for (String className : classNames) {
            try {
                Class<?> clazz = Class.forName(className);
                Constructor<?> ctor = clazz.getConstructor();
                effectList.add((Effect) ctor.newInstance());
            } catch (Exception e) {
                Log.w("SunfaceEffectFactory", "Implementation for Effect " + className + " not found or is not correct", e);
            }
        }

        effects = new Effect[effectList.size()];
        effectList.toArray(effects);
        return effects;
    }
}
