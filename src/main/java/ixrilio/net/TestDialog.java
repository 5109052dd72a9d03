/*
 * A dialog with a progress bar that a background thread advances one step every 200 ms until stop
 * is called. main shows it with a five-second scale and exits the JVM when the window closes.
 */
package ixrilio.net;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class TestDialog extends JDialog {

    private volatile boolean running;
    private JPanel jPanel1;
    private JProgressBar jProgressBar1;

    public
    TestDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * The maximum is time * 5 because five 200 ms steps make one second, so activateTimer(5) sets
     * 25 and the bar is full after about five seconds; the bar's model holds later increments at
     * the maximum. For a modal dialog, setVisible(true) would block here until the dialog is
     * hidden, so the thread would start only then; main builds the dialog non-modal.
     */
    public synchronized
    void activateTimer(int time) {
        jProgressBar1.setMaximum(time * 5);
        jProgressBar1.setValue(0);
        setVisible(true);
        Thread thread = new Thread() {

            public
            void run() {
                running = true;
                while (running) {
                    try {
                        // The counting thread is not the Swing event thread, so each increment is
                        // posted to the event queue.
                        EventQueue.invokeLater(() -> jProgressBar1.setValue(jProgressBar1.getValue() + 1));
                        System.out.println("xx");
                        sleep(200);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Clears the volatile flag the thread polls, so the thread ends within one 200 ms sleep.
     */
    public void stop() {
        running = false;
        setVisible(false);
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        jProgressBar1 = new JProgressBar();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("My title");
        setAlwaysOnTop(true);

        jProgressBar1.setValue(70);
        jProgressBar1.setStringPainted(true);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addGap(0, 127, Short.MAX_VALUE).addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(0, 127, Short.MAX_VALUE))));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addGap(0, 142, Short.MAX_VALUE).addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(0, 141, Short.MAX_VALUE))));

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
    }

    public static
    void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {

            public
            void run() {
                TestDialog dialog = new TestDialog(new JFrame(), false);
                dialog.addWindowListener(new WindowAdapter() {

                    public
                    void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.activateTimer(5);
            }
        });
    }
}
