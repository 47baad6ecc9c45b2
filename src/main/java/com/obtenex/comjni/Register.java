/*
 * Registers a pair of numeric license keys through Dll.register, either from command-line
 * arguments or from a small AWT window. main picks the mode from the arguments. "dlg" opens the
 * window, optionally with a library path. Otherwise two arguments are the keys, and three are a
 * library path followed by the keys. Both paths parse each key as a long and stop at the first bad
 * value, reporting it on the console or in the window's status label, before any registration call
 * is made.
 */
package com.obtenex.comjni;

import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Register {
  public Register() {
  }

  static void printHelp() {
    System.out.print("Usage: ");
    System.out.println("java [java options] "+ Register.class.getName() + " <dllPath> <Reg.Key> <Ver.Key>");
    System.out.println(" or");
    System.out.println("java [java options] "+ Register.class.getName() + " <Reg.Key> <Ver.Key>");
    System.out.println(" or");
    System.out.println("java [java options] "+ Register.class.getName() + " dlg");
    System.out.println(" or");
    System.out.println("java [java options] "+ Register.class.getName() + " dlg  <dllPath>");
    System.out.println("examples:");
    System.out.println("java -cp izmcomjni.jar " + Register.class.getName() + " 123456789 987654321");
    System.out.println("java -cp izmcomjni.jar " + Register.class.getName() + " \"c:\\somewhere\\" + Dll.libName + ".dll\" 123456789 987654321");
    System.out.println("java -cp izmcomjni.jar " + Register.class.getName() + " dlg \"c:\\somewhere\\" + Dll.libName + ".dll\"");
    System.out.println("java -cp izmcomjni.jar " + Register.class.getName() + " dlg");
  }

  public static void main(String[] args) {
    // Dialog mode takes "dlg" alone or "dlg" plus one more argument, which becomes the library
    // path; a null path makes Dlg use the Dll.register overload without a path.
    if (args.length >= 1 && args.length <= 2 && args[0].equals("dlg")) {
      String dll = null;
      if (args.length == 2) dll = args[1];
      new Dlg(dll);
    } else {
      // Outside dialog mode, fewer than two arguments cannot hold both keys, so only the usage
      // text is printed.
      if (args.length < 2) {
        printHelp();
        return;
      }
      int i = 0;
      int j = 1;
      // With three arguments args[0] is the library path, so the key indexes shift from 0 and 1 to
      // 1 and 2; for example "c:\x.dll 12 34" gives lRegKey 12 and lVerKey 34.
      if (args.length == 3) {
        // skip dll in args[0];
        i++;
        j++;
      }
      long lRegKey = 0;
      long lVerKey = 0;
      // Each key must parse as a decimal long; on failure the offending text is echoed and main
      // returns without calling Dll.register.
      try {
        lRegKey = Long.parseLong(args[i]);
      } catch (NumberFormatException ex) {
        System.out.println("Could not convert " + args[i] + " to long integer");
        return;
      }
      try {
        lVerKey = Long.parseLong(args[j]);
      } catch (NumberFormatException ex) {
        System.out.println("Could not convert " + args[j] + " to long integer");
        return;
      }
      // Only the three-argument form passes args[0] as an explicit library path.
      if (args.length == 3) {
        Dll.register(args[0], lRegKey, lVerKey);
      } else {
        Dll.register(lRegKey, lVerKey);
      }
    }
  }

  /**
   * Frame that collects both keys; the constructor stores the optional library path and then calls
   * init, which builds and shows the window at once.
   */
  static class Dlg extends Frame {
    private Button fbRegister = new Button("Register");
    private TextField ftRegKey = new TextField();
    private TextField ftVerKey = new TextField();
    private Label flStatus = new Label();
    String mDll = null;

    Dlg(String dll) {
      super("Register jacoZoom License");
      mDll = dll;
      init();
    }

    void println(String s) {
        flStatus.setText(s);
    }

    void init() {
      // Closing the window ends the whole JVM, because in dialog mode this frame is the
      // application.
      this.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent event) {
          setVisible(false); // hide the Frame
          dispose();     // free the system resources
          System.exit(0);       // close the application
        }
      });

      setBackground(Color.lightGray);
      // The layout must be set before the add helpers run, since each one casts getLayout() to
      // GridBagLayout; rows appear in the order the helpers are called.
      setLayout(new GridBagLayout());

      addHeader("Please enter your registration keys, then press the button");

      addInputRow("Registration Key", ftRegKey);
      addInputRow("Verification Key", ftVerKey);

      addButton(fbRegister);

      addStatus();

      fbRegister.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          onRegister();
        }
      });

      pack();
      show();
    }

    private void addStatus() {
      GridBagLayout gBag = (GridBagLayout)getLayout();
      GridBagConstraints c = new GridBagConstraints();
      c.fill       = GridBagConstraints.BOTH;
      // REMAINDER ends the row, so the status label spans the full width beneath the button.
      c.gridwidth  = GridBagConstraints.REMAINDER;
      c.gridheight = 1;
      c.weightx    = 1;
      c.insets     = new Insets(5, 5, 5, 5);
      gBag.setConstraints(flStatus, c);

      flStatus.setFont(new Font("", Font.BOLD, 12));
      flStatus.setForeground(Color.RED);
      add(flStatus);
    }

    private void addButton(Button button) {
      GridBagLayout gBag = (GridBagLayout)getLayout();
      GridBagConstraints c = new GridBagConstraints();
      c.fill       = GridBagConstraints.CENTER;
      c.gridwidth  = GridBagConstraints.REMAINDER;
      c.gridheight = 1;
      c.weightx    = 1;
      c.insets     = new Insets(5, 5, 0, 5);
      gBag.setConstraints(button, c);

      button.setFont(new Font("", Font.PLAIN, 12));
      add(button);
    }

    private void addHeader(String title) {
      GridBagLayout gBag = (GridBagLayout)getLayout();
      GridBagConstraints c = new GridBagConstraints();
      Label label = new Label(title);
      c.fill       = GridBagConstraints.BOTH;
      c.gridwidth  = GridBagConstraints.REMAINDER;
      c.gridheight = 1;
      c.weightx    = 1;
      c.insets     = new Insets(5, 5, 0, 5);
      gBag.setConstraints(label, c);

      label.setFont(new Font("", Font.BOLD, 12));
      add(label);
    }

    private void addInputRow(String title, TextField field) {
      GridBagLayout gBag = (GridBagLayout)getLayout();
      GridBagConstraints c = new GridBagConstraints();
      Label label = new Label(title);
      c.fill       = GridBagConstraints.BOTH;
      c.gridwidth  = 1;
      c.gridheight = 1;
      c.weightx    = 1;
      c.insets     = new Insets(5, 5, 0, 5);
      gBag.setConstraints(label, c);

      label.setFont(new Font("", Font.PLAIN, 12));
      add(label);

      c.gridwidth  = GridBagConstraints.RELATIVE;
      c.weightx    = 1;
      c.gridwidth  = GridBagConstraints.REMAINDER;
      gBag.setConstraints(field, c);
      add(field);
    }

    /**
     * Mirrors main's parsing, but errors go to the status label instead of the console, and any
     * exception from Dll.register is caught and its message shown there.
     */
    private void onRegister () {
      long lRegKey = 0;
      long lVerKey = 0;
      try {
        lRegKey = Long.parseLong(ftRegKey.getText());
      } catch (NumberFormatException ex) {
        println("Could not convert Registration key " + ftRegKey.getText() + " to long integer");
        return;
      }
      try {
        lVerKey = Long.parseLong(ftVerKey.getText());
      } catch (NumberFormatException ex) {
        println("Could not convert Verification key " + ftVerKey.getText() + " to long integer");
        return;
      }
      try {
        if (mDll != null) {
          Dll.register(mDll, lRegKey, lVerKey);
        } else {
          Dll.register(lRegKey, lVerKey);
        }
      } catch (Exception ex) {
        println(ex.getMessage());
        return;
      }
      // Reached only when both keys parsed and Dll.register returned without throwing.
      println("Successfully registered!!!");
    }
  }
}
