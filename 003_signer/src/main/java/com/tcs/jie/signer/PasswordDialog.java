package com.tcs.jie.signer;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class PasswordDialog extends JDialog implements ActionListener,
PropertyChangeListener, CallbackHandler {

  private static final long serialVersionUID = 1L;
  private String Password = null;

  JPasswordField passwordField;

  private JOptionPane optionPane;

  private String okLabel = "OK";

  private String cancelLabel = "Cancel";

  public boolean cancelled = false;

  /**
   * @return Returns the password.
   */
  public String getPassword() {
    // Null means the dialog closed without OK or Cancel. Cancel leaves an empty string. Otherwise
    // the typed text is returned with surrounding whitespace trimmed.
    if (Password == null) {
      return null;
    }
    return Password.trim();
  }

  public PasswordDialog(String TokenName) {
    setAlwaysOnTop(true);
    setModal(true);
    setTitle("Prompt");
    setAlwaysOnTop(true);

    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    addWindowListener(new WindowCloseHandler(this));

    /**
     * Create an array specifying the number of dialog buttons and their text.
     */
    Object[] options = { okLabel, cancelLabel };

    passwordField = new JPasswordField(10);

    // A token name of "JKS", in any case, is shown to the user as "selected certificate".
    if (TokenName.equalsIgnoreCase("JKS")) {
      TokenName = "selected certificate";
    }
    String msg = "Please enter the password for ";
    msg = msg + TokenName;
    Object[] array = { msg, passwordField };

    /**
     * Create the JOptionPane.
     */
    optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE,
        JOptionPane.YES_NO_OPTION, null, options, options[0]);

    /**
     * Make this dialog display it.
     */
    setContentPane(optionPane);

    this.addComponentListener(new FocusOnShowListener(this));

    /**
     * Register an event handler that reacts to option pane state changes.
     */
    optionPane.addPropertyChangeListener(this);
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres a 400x120 box on the screen. For example, on a 1920x1080 screen it sits at (760,
    // 480). The pack() call after it may then change the size to fit the content.
    this
        .setBounds((screenSize.width / 2) - (400 / 2),
            (screenSize.height / 2) - (120 / 2), 400, 120);

    this.setResizable(false);
    this.pack();

  }

  public void showDialog() {
    this.setVisible(true);
  }

  public PasswordDialog() {
    // Passing an empty string here would show the prompt with an empty name.
    this("Token : ");
  }

  /**
   * Confirms the dialog as if OK had been pressed.
   */
  public void actionPerformed(ActionEvent e) {
    optionPane.setValue(okLabel);
  }

  /**
   * This method reacts to state changes in the option pane.
   */
  public void propertyChange(PropertyChangeEvent e) {
    String prop = e.getPropertyName();
    // Closing the pane from the window frame sets its value to -1 (CLOSED_OPTION). That case is
    // handled here, before the visibility check below.
    if (optionPane.getValue().equals(new Integer(-1)))
      this.closeDialog();

    if (isVisible() && (e.getSource() == optionPane)
        && (JOptionPane.VALUE_PROPERTY.equals(prop)
        || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
      Object value = optionPane.getValue();

      // Resetting the value below fires this listener again with UNINITIALIZED_VALUE. That second
      // call must return without doing anything.
      if (value == JOptionPane.UNINITIALIZED_VALUE) {
        // ignore reset
        return;
      }
      // Reset the JOptionPane's value.
      // If you don't do this, then if the user
      // presses the same button next time, no
      // property change event will be fired.
      optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

      if (okLabel.equals(value)) {
        Password = new String(passwordField.getPassword());
        this.closeDialog();
      } else if (cancelLabel.equals(value)) {
        // user clicked cancel
        Password = "";
        setCancelled(true);
        this.closeDialog();
      } else {
        // Any other value, such as a close, leaves the password null. Callers must be ready for
        // getPassword() to return null.
        Password = null;
        this.closeDialog();
      }
    }
  }

  public void closeDialog() {
    // Clears the field so the typed characters do not stay in the component after the dialog is
    // dismissed.
    passwordField.setText("");
    setVisible(false);
    this.dispose();
  }

  public void handle(Callback[] callback) throws IOException {
    // The dialog is modal, so this call blocks until the user answers. The password is read only
    // after it returns; a prompt closed from the window frame leaves none and ends the login.
    this.setVisible(true);
    if (Password == null)
      throw new IOException("Password prompt closed");
    for (int n = 0; n < callback.length; n++) {
      if (callback[n] instanceof PasswordCallback) {
        ((PasswordCallback) callback[n]).setPassword(Password.toCharArray());
        this.dispose();
      }
    }
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

}
