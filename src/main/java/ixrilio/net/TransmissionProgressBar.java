/*
 * An undecorated, always-on-top window, centered on the screen, whose bar a Swing Timer advances
 * one step every 200 ms; the transmission queue uses it to show how long a send is expected to
 * take. activateTimer sets the scale and starts counting. stop hides the window, stops the timer
 * and disposes the frame, and the queue creates a new bar for each send.
 */
package ixrilio.net;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class TransmissionProgressBar extends JFrame {

    private Timer timer = null;
    private JPanel jPanel1;
    private JProgressBar jProgressBar;

    public TransmissionProgressBar() {
        initComponents();

        // The Timer fires on the Swing event thread, so the bar can be updated directly in the
        // listener.
        timer = new Timer(200, new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jProgressBar.setValue(jProgressBar.getValue() + 1);
            }
        });
        // Centering uses the size that pack in initComponents has already set.
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(d.width / 2 - getWidth() / 2, d.height / 2 - getHeight() / 2);
    }

    /**
     * time is in seconds with five steps per second, so activateTimer(2) sets a maximum of 10;
     * restart also resets a timer left running by an earlier call.
     */
    public
    void activateTimer(int time) {
        jProgressBar.setMaximum(time * 5);
        jProgressBar.setValue(0);
        setVisible(true);
        timer.restart();
    }

    public
    void stop() {
        setVisible(false);
        if (timer != null) {
            timer.stop();
        }
        dispose();
    }

    /**
     * setValue and setMaximum let a caller set the bar directly, apart from the timer.
     */
    public void setValue(int val) {
        jProgressBar.setValue(val);
    }

    public void setMaximum(int val) {
        jProgressBar.setMaximum(val);
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        jProgressBar = new JProgressBar();

        setAlwaysOnTop(true);
        setResizable(false);
        setUndecorated(true);

        jPanel1.setAlignmentX(0.0F);
        jPanel1.setAlignmentY(0.0F);

        jProgressBar.setBackground(new Color(102, 255, 51));
        jProgressBar.setFont(new Font("Tahoma", Font.PLAIN, 12));
        jProgressBar.setForeground(new Color(0, 0, 255));
        jProgressBar.setToolTipText("Status of network transmission");
        jProgressBar.setValue(70);
        jProgressBar.setAlignmentX(0.0F);
        jProgressBar.setAlignmentY(0.0F);
        jProgressBar.setMinimumSize(new Dimension(100, 18));
        jProgressBar.setOpaque(true);
        jProgressBar.setPreferredSize(new Dimension(180, 20));
        jProgressBar.setStringPainted(true);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
    }

    /**
     * Shows a two-second bar and closes it after three seconds; the bar reaches its maximum of 10
     * and stays there for the last second.
     */
    public static void main(String args[]) {
        TransmissionProgressBar tpb = new TransmissionProgressBar();
        tpb.activateTimer(2);
        try {
            Thread.sleep(3000);
        } catch (Exception e) {
        }
        tpb.stop();
    }
}
