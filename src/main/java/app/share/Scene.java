/*
 * Tracks which Scene is current for a view by storing it as a keyed tag on that view. A scene's
 * action runs only while that scene is still the current one.
 */
package app.share;

import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;

public class Scene {

    private ViewGroup sceneRoot;
    private Runnable action;

    public void runActionIfCurrent() {
        // The comparison is by identity, so a different Scene object with equal contents does not
        // count as current.
        if (getCurrentScene(sceneRoot) == this) {
            if (action != null) {
                action.run();
            }
        }
    }

    static void setCurrentScene(View view, Scene scene) {
        view.setTag(R.id.transition_current_scene, scene);
    }

    static Scene getCurrentScene(View view) {
        return (Scene) view.getTag(R.id.transition_current_scene);
    }

}
