// Stand-in for the task dialog library's TaskDialogs: the two calls the program makes, shown with Swing's JOptionPane.
package com.ezware.dialog.task;

import javax.swing.JOptionPane;

public final class TaskDialogs {

    private TaskDialogs() {
    }

    /** Shows the exception's message (its text when it has none) as an error. */
    public static void showException(Throwable ex) {
        String message = ex.getMessage() == null ? ex.toString() : ex.getMessage();
        JOptionPane.showMessageDialog(null, message, "Hata", JOptionPane.ERROR_MESSAGE);
    }

    /** Shows an information message under the given title line. */
    public static void inform(String instruction, String text) {
        JOptionPane.showMessageDialog(null, text, instruction, JOptionPane.INFORMATION_MESSAGE);
    }
}
