/*
 * A scene2d Group that hands change events to one optional listener; notifyChanged passes the
 * given action with a value of 0 and does nothing while no listener is set.
 */
package app.storage;

public class ChangeNotifyingActor extends com.badlogic.gdx.scenes.scene2d.Group {
    public interface ChangeListener {
        void onChange(int action, int val);
    }

    private ChangeListener listener;

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    protected void notifyChanged(int action) {
        if (listener != null) {
            listener.onChange(action, 0);
        }
    }
}
