package com.lanvitro.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lanvitro.framework.R;

import java.util.List;

/**
 * Static helpers for checking whether an Intent can be resolved and for starting activities with a
 * transition.
 */
public class KMIntentHelper {

    /**
     * Valida si esta disponible el <i>Intent</i>.
     *
     * @param context Contexto donde se ejecuta el <i>Intent</i>.
     * @param action  Acci&oacute;n del <i>Intent</i> que se va a validar.
     */
    public static boolean isAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intentManager = new Intent(action);

        // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, the ones an
        // implicit startActivity would actually reach.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intentManager, PackageManager.MATCH_DEFAULT_ONLY);

        // An empty result means no activity handles the action, so starting it would throw
        // ActivityNotFoundException.
        return list.size() > 0;
    }

    /**
     * Valida si esta disponible el <i>Intent</i>.
     *
     * @param context Contexto donde se ejecuta el <i>Intent</i>.
     * @param action  Acci&oacute;n del <i>Intent</i> que se va a validar.
     * @param uri     Informacion adicional para validar el <i>Intent</i>.
     */
    public static boolean isAvailable(Context context, String action, Uri uri) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intentManager = new Intent(action, uri);

        List<ResolveInfo> list = packageManager.queryIntentActivities(intentManager, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }

    /**
     * Valida si esta disponible el <i>Intent</i>.
     *
     * @param context Contexto donde se ejecuta el <i>Intent</i>.
     * @param intent  <i>Intent</i> que se va a validar.
     */

    public static boolean isAvailable(Context context, Intent intent) {

        final PackageManager packageManager = context.getPackageManager();
        // The caller's Intent is queried as is; its data, type and categories all narrow the
        // match.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }

    /**
     * Abre desde una activity.
     *
     * @param aActivityThis      Activity desde donde se llama
     * @param aActivitySend      Activity objectivo a abrir
     * @param aType              Tipo de animación que se utilizará en la transición
     * @param aFinishActivityThis Flag para cerrar el objeto donde se esta llamando
     */
    public static void openActivity(Activity aActivityThis, Activity aActivitySend, AnimationActivity aType, boolean aFinishActivityThis) {
        // Only the class of aActivitySend is used; the instance itself is never started or reused.
        Intent intent = new Intent(aActivityThis, aActivitySend.getClass());
        // overridePendingTransition must come right after startActivity to apply to this
        // transition.
        aActivityThis.startActivity(intent);
        if (aType == AnimationActivity.FAB) {
            aActivityThis.overridePendingTransition(R.anim.fab_in, R.anim.fab_out);
        } else if (aType == AnimationActivity.FADE) {
            aActivityThis.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (aType == AnimationActivity.LEFT) {
            aActivityThis.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        } else if (aType == AnimationActivity.RIGHT) {
            aActivityThis.overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }

        // Finishing after starting keeps the caller off the back stack.
        if (aFinishActivityThis) {
            aActivityThis.finish();
        }
    }

    /**
     * <p>Abre desde una activity.</p>
     *
     * @param aActivityThis      Activity desde donde se llama.
     * @param aActivitySend      Activity objectivo a abrir.
     * @param aType              Tipo de animación que se utilizará en la transición.
     * @param aFinishActivityThis Flag para cerrar el objeto donde se esta llamando.
     */
    public static void openActivity(Activity aActivityThis, Class aActivitySend, AnimationActivity aType, boolean aFinishActivityThis) {
        Intent intent = new Intent(aActivityThis, aActivitySend);
        aActivityThis.startActivity(intent);
        if (aType == AnimationActivity.FAB) {
            aActivityThis.overridePendingTransition(R.anim.fab_in, R.anim.fab_out);
        } else if (aType == AnimationActivity.FADE) {
            aActivityThis.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (aType == AnimationActivity.LEFT) {
            aActivityThis.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        } else if (aType == AnimationActivity.RIGHT) {
            aActivityThis.overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }

        if (aFinishActivityThis) {
            aActivityThis.finish();
        }
    }

    /**
     * <p>Abre desde una activity y luego cierra el objeto que hizo el llamado.</p>
     *
     * @param aActivityThis Activity desde donde se llama.
     * @param aActivitySend Activity objectivo a abrir.
     * @param aType         Tipo de animación que se utilizará en la transición.
     */
    public static void backActivity(Activity aActivityThis, Class aActivitySend, AnimationActivity aType) {
        Intent intent = new Intent(aActivityThis, aActivitySend);
        aActivityThis.startActivity(intent);
        if (aType == AnimationActivity.FAB) {
            aActivityThis.overridePendingTransition(R.anim.fab_in, R.anim.fab_out);
        } else if (aType == AnimationActivity.FADE) {
            aActivityThis.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (aType == AnimationActivity.LEFT) {
            aActivityThis.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        } else if (aType == AnimationActivity.RIGHT) {
            aActivityThis.overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
        // Unlike openActivity, the calling activity is always finished here.
        aActivityThis.finish();
    }

    /**
     * <p>Diferentes tipos de animaciones disponibles.</p>
     */
    public enum AnimationActivity {
        FAB,
        FADE,
        LEFT,
        RIGHT,
        ROTATE,
        SNACKBAR
    }
}
