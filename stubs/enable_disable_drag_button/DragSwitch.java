// Stand-in written for this project: replaces the unpublished
// enable_disable_drag_button.DragSwitch; the app only declares a field of this type.
package enable_disable_drag_button;

public class DragSwitch {
}
