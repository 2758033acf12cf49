package com.valromex.proxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Answers the signing dialog as a person does: waits for it and for the card, types the PIN and presses İmzala.
 */
final class SigningDialog {

    private SigningDialog() {
    }

    /** The signing dialog that is showing, waiting up to 20 s for it. */
    static MainForm await() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof MainForm && w.isShowing()) {
                    return (MainForm) w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No signing dialog was shown");
    }

    /** Types the PIN, sets "remember on this computer" and presses İmzala once the card is found. */
    static MainForm sign(String pin, boolean remember) throws Exception {
        MainForm form = await();
        JButton button = find(form, JButton.class, b -> "İmzala".equals(b.getText()));
        // the button is enabled before the card search starts: wait until the search has ended and enabled it
        JLabel card = find(form, JLabel.class, l -> l.getText() != null && l.getText().contains("Akıllı Kart:"));
        for (int i = 0; i < 200 && !(button.isEnabled() && !card.getText().contains("ranıyor")); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> {
            find(form, JPasswordField.class, f -> true).setText(pin);
            find(form, JCheckBox.class, c -> true).setSelected(remember);
        });
        // a press is taken when the signing starts (the button goes off) or the dialog closes; else press again
        for (int press = 0; press < 3 && button.isEnabled() && form.isDisplayable(); press++) {
            SwingUtilities.invokeAndWait(button::doClick);
            for (int i = 0; i < 20 && button.isEnabled() && form.isDisplayable(); i++) {
                Thread.sleep(100);
            }
        }
        return form;
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && match.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the first button of the message dialog that is showing (the error shown by TaskDialogs). */
    static String dismissMessage() throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !(w instanceof MainForm) && w instanceof javax.swing.JDialog) {
                    String text = ((javax.swing.JDialog) w).getTitle();
                    AbstractButton ok = find((Container) w, AbstractButton.class, b -> true);
                    SwingUtilities.invokeAndWait(ok::doClick);
                    return text;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No message dialog was shown");
    }
}
