/*
 * Callback for the OK button; receives the wrapper that was clicked.
 */
package dialog;

/**
 * Action of an AppDialog's OK button.
 */
public interface AppDialogListener {
    void onClick(AppDialog dialog);
}
