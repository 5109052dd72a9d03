/*
 * Runs the main window of a networked drawing program: a menu bar and toolbar around a scrolling
 * PenPanel, saving and loading the panel's strokes with Java object streams, and host-driven tests
 * and votes. Network input reaches ConnectionEvent, which applies stroke payloads to the panel and
 * reacts to plain-text commands; when a client joins, the host sends it every stroke on a positive
 * page. Static fields (the connection, configuration, error log, application directory and
 * TestMode) are shared across the program. main must set appDir and configuration before it builds
 * the frame. During a test the host gives each student a negative page, recorded in testPages.
 */
package ixrilio;

import SpellChecking.SpellCheckDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.rmi.server.UID;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileNameExtensionFilter;

import ixrilio.net.Connection;
import ixrilio.net.ConnectionHandler;
import ixrilio.util.Configuration;
import ixrilio.util.FontDialog;

import testing.TestControlDialog;

import voting.Bar;
import voting.Column;
import voting.Pie;
import voting.Vote;

/**
 * Implements ConnectionHandler, so ConnectionEvent at the end of the class receives new-connection
 * and data events along with the Connection they belong to.
 */
public class PenFrame extends javax.swing.JFrame implements ConnectionHandler {
    /**
     * Program version as a whole number; formWindowClosing divides it by 100 for the error-log
     * mail subject, so 98 is shown as 0.98.
     */
    public static int version = 98;
    /**
     * Opened by main on a file in appDir and also installed as System.err; stays null if the file
     * cannot be opened, which logError and formWindowClosing both check before using it.
     */
    public static PrintStream ErrorLog;
    /**
     * Must be assigned before any PenFrame is constructed, because the constructor reads
     * BackgroundColor from it; main loads it on the event thread just before building the frame.
     */
    public static Configuration configuration;
    private PenPanel pPanel;
    /**
     * Writes the error's text, its stack trace and a blank separator line, then flushes so the
     * entry is on disk even if the process exits soon after; does nothing when no log stream was
     * opened.
     */
    public static void logError(Throwable error) {
        if(ErrorLog != null) {
            ErrorLog.println(error.toString());
            error.printStackTrace(ErrorLog);
            ErrorLog.println();
            ErrorLog.flush();
        }
    }
    /**
     * Maps each test-taker's key (e-mail address, or the display name when the address is null or
     * empty) to the negative page that holds their answers; emptied by startTest and filled on the
     * host by ConnectionEvent.
     */
    Map<String,Integer> testPages = new Hashtable<>();
    /**
     * Created in the constructor before the panel, because getPanel hands it to the PenPanel
     * constructor.
     */
    PenToolBar toolBar;

    /**
     * Path used by Save; null makes saveMenuAction show a chooser. Set by the chooser behind Open,
     * Load and Import and by main's first command-line argument.
     */
    String filename;
    /**
     * Static so other classes reach it through getConnection and setConnection; null while neither
     * hosting nor connected, and cleared again in formWindowClosing.
     */
    private static Connection myConnection;
    /**
     * Returns the count reported by the connection object as a float; requires myConnection to be
     * set.
     */
    public float getLoginCount() {
        return myConnection.getNumberOfConnections();
    }
    /**
     * Moves the host's view to the negative page of the named student. It walks every connection,
     * matches on the display name, builds the same key that ConnectionEvent uses for testPages and
     * switches the toolbar to that page; a student who has sent no stroke yet has no entry, so the
     * view stays put.
     */
    public void setTestPage(String name) {
        if(!TestMode) {
            JOptionPane.showMessageDialog(this,"You can only switch to a students test during a test","Testing is not active",JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Enumeration e = Connection.getConnectionsEnumeration();
        while(e.hasMoreElements()) {
            Connection c = (Connection) e.nextElement();
            Object o = c.getData();
            // Connections with no attached data are skipped; the first one whose data is not
            // ConnectionData ends the whole search.
            if(o == null) continue;
            if(!(o instanceof ConnectionData)) return;
            ConnectionData cData = (ConnectionData) o;
            if(!cData.getName().equals(name)) continue;
            String key = cData.getEMailAddress();
            if(key == null || key.isEmpty()) key = cData.getName();
            Integer page = testPages.get(key);
            if(page != null) {
                pPanel.toolBar.setPage(page);
                return;
            }
        }
    }
    /**
     * Enables or disables the six choice items together; every choice handler calls this with
     * false right after its vote is cast.
     */
    public void setVotingButtonState(boolean state) {
        jRadioButtonMenuItemA.setEnabled(state);
        jRadioButtonMenuItemB.setEnabled(state);
        jRadioButtonMenuItemC.setEnabled(state);
        jRadioButtonMenuItemD.setEnabled(state);
        jRadioButtonMenuItemE.setEnabled(state);
        jRadioButtonMenuItemF.setEnabled(state);
    }
    public PenPanel getPenPanel() {
        return pPanel;
    }
    public static void setConnection(Connection c) {
        myConnection = c;
    }
    public static Connection getConnection() {
        return myConnection;
    }
    /**
     * Builds the menus first, centres the window using the size that initComponents packed,
     * creates the toolbar and panel, and swaps the placeholder layout for one that holds the
     * toolbar above the scroll pane.
     */
    public PenFrame() {
        initComponents();
        // Example: on a 1920x1080 screen with a 600x500 frame, x = 960 - 300 = 660 and y = 540 -
        // 250 = 290. The pack() at the end may change the size but keeps this location.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (screen.width / 2) - (getWidth() / 2);
        int y = (screen.height / 2) - (getHeight() / 2);
        setBounds(x,y,getWidth(),getHeight());
        toolBar = new PenToolBar();
        // Called for its side effect: it creates pPanel with the toolbar, so the toolbar must
        // already exist.
        getPanel();
        // Links the toolbar back to the panel it controls, which exists only after getPanel.
        toolBar.setOwner(pPanel);
        // The panel's own layout holds only two gaps (preferred 574 wide, 439 high, both free to
        // grow); the panel's preferred size was already set to 1200x1000 in getPanel.
        GroupLayout pPanelLayout = new GroupLayout(pPanel);
        pPanel.setLayout(pPanelLayout);
        pPanelLayout.setHorizontalGroup(
                pPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 574, Short.MAX_VALUE)
        );
        pPanelLayout.setVerticalGroup(
                pPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 439, Short.MAX_VALUE)
        );

        jScrollPane1.setViewportView(pPanel);
        // 0 is the "not stored" default. Colours come from Color.getRGB, which includes the alpha
        // byte, so even opaque black is stored as -16777216 and is restored here.
        int rgb = configuration.get("BackgroundColor",0);

        if(rgb != 0)
            pPanel.setBackground(new Color(rgb));
        // Replaces the layout set at the end of initComponents: the toolbar sits directly on top
        // of the scroll pane at a fixed preferred height of 25 pixels, and both stretch across the
        // width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 576, Short.MAX_VALUE)
            .addComponent(toolBar.getJToolBar(), GroupLayout.DEFAULT_SIZE, 576, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(toolBar.getJToolBar(), GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, 0)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE))
        );
        pack();
    }
    /**
     * Returns the lowest page in testPages, or 0 when the map is empty. ConnectionEvent subtracts
     * one from it for each new student, so the first student gets -1, the second -2, and so on,
     * with no page reused.
     */
    public int getLastTestPage() {
        int ans = 0;
        for(int i:testPages.values())
            if(i < ans) ans = i;
        return ans;
    }
    /**
     * Static and shared: true from startTest (host) or a NewTest message (client) until endTest or
     * an EndTest message; ConnectionEvent reads it to fix incoming strokes and to redirect them to
     * test pages.
     */
    public static boolean TestMode = false;
    /**
     * Strokes kept from the chosen page when the test started; sendTestStrokes replays them to
     * clients that connect during the test.
     */
    Vector <PenStroke> testStrokes;
    /**
     * Directory prefix that main works out from the class path; the error-log and ini paths are
     * built by appending a file name to it, so it either ends in a backslash or is empty.
     */
    public static String appDir;
    private javax.swing.JMenuItem CleanMenuItem;
    private javax.swing.JMenuItem LoadMenuItem;
    private javax.swing.JMenuItem NewMenuItem;
    private javax.swing.JMenuItem barChartMenuItem;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JMenu chartMenu;
    private javax.swing.JMenuItem columnChartMenuItem;
    private javax.swing.JMenuItem connectMenuItem;
    private javax.swing.JMenu connectionMenu;
    private javax.swing.JMenuItem disconnectMenuItem;
    private javax.swing.JMenu editMenu;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JMenuItem importMenuItem;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem helpMenuItem;
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JMenuItem jMenuItemBringToFront;
    private javax.swing.JMenuItem jMenuItemSendToBack;
    private javax.swing.JMenuItem jMenuItemSetBackgroundColor;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemA;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemB;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemC;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemD;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemE;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemF;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JSeparator jSeparator6;
    private javax.swing.JSeparator jSeparator7;
    private javax.swing.JSeparator jSeparator8;
    private javax.swing.JSeparator jSeparator9;
    private javax.swing.JMenuItem loadImageMenuItem;
    private javax.swing.JMenuItem loadURLImageMenuItem;
    private javax.swing.JMenuItem mailToMenuItem;
    private javax.swing.JMenuItem openMenuItem;
    private javax.swing.JMenuItem pasteMenuItem;
    private javax.swing.JMenuItem pieChartMenuItem;
    private javax.swing.JMenuItem resetMenuItem;
    private javax.swing.JMenuItem saveAsMenuItem;
    private javax.swing.JMenuItem saveMenuItem;
    private javax.swing.JMenuItem testControlPanelMenuItem;
    private javax.swing.JMenu voteMenu;
    /**
     * Starts a test from the host. It refuses without a connection, on a client, or when the user
     * cancels the unsaved-changes warning. Otherwise it empties the student map, turns echo off,
     * tells every client NewTest and broadcasts the chosen page's strokes as fixed test content.
     * Returns whether the test started.
     */
    public boolean startTest(int page) {
        if (myConnection == null) {
            JOptionPane.showMessageDialog(this,"Only the host server can initial a test.","Not Hosting",
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        if (!myConnection.isServer()) {
            JOptionPane.showMessageDialog(this,"Only the host server can initial a test","Invalide command",JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        // A true result means the user chose Cancel, so nothing about the test changes.
        if(checkForDirtyNegative()) return false;
        testPages.clear();
        TestMode = true;
        // Echo stays off for the whole test; endTest switches it back on after saving.
        myConnection.setEcho(false);
        myConnection.sendAll("NewTest",myConnection);
        // The strokes returned here become testStrokes, so clients that join later receive the
        // same content through sendTestStrokes.
        testStrokes = pPanel.removeAllNegativeStrokesExcept(page);
        for(PenStroke p:testStrokes) {
            // Each stroke is broadcast first; only afterwards are its page range and fixed flag
            // changed locally.
            PayloadShell.send(PayloadShell.ADD,p);
            // The range from -1 down to Integer.MIN_VALUE spans every negative page number that
            // ConnectionEvent can assign to a student.
            p.setPageRange(-1, Integer.MIN_VALUE);
            p.setFixed(true);
            p.repaint(pPanel);
        }
        return true;
    }
    /**
     * Sends to one connection only, wrapping each test stroke in a new ADD payload; used for a
     * client that joins during a test.
     */
    private void sendTestStrokes(Connection c) {
        for(PenStroke p:testStrokes)
            c.send(new PayloadShell(PayloadShell.ADD,p));
    }
    /**
     * Ends the test; does nothing when no test is running. Without a connection only the flag is
     * cleared. Otherwise clients receive EndTest, filename is reset so the save dialog always
     * opens for the collected results, and echo is restored after the save.
     */
    public void endTest() {
        if(!TestMode) return;
        TestMode = false;
        if(myConnection == null) return; // I'm guessing we're alone so we don't need to call a sendAll
        myConnection.sendAll("EndTest",myConnection);
        filename = null;
        saveMenuAction(null);
        myConnection.setEcho(true);
    }
    /**
     * Returns true only when the panel has unsaved changes and the user picks Cancel; OK, or
     * closing the dialog, returns false and the caller continues.
     */
    private boolean checkForDirtyNegative() {
        if(pPanel.dirty) {
            int rval = JOptionPane.showConfirmDialog(this, "You have unsaved changes!\nPerforming this operation may cause your changes to be lost!\n\nClick OK " +
                    "to continue or Cancel to stop","Warning: There are unsaved changes!", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if(rval == JOptionPane.CANCEL_OPTION) return true;
        }
        return false;
    }
    /**
     * Only the host puts the percentage into the Vote menu title; a client ignores the call.
     * Requires a connection.
     */
    public void updateVote(String percentVotesCast) {
        if(myConnection.isServer())
            voteMenu.setText("Vote (" + percentVotesCast + ")");
    }
    /**
     * Turns the Test Control Panel menu item on or off; it starts disabled in initComponents.
     */
    void enableTestPanel(boolean b) {
        testControlPanelMenuItem.setEnabled(b);
    }
    /**
     * Turns the host-only Reset vote item on or off; it also starts disabled.
     */
    void enableVoteControl(boolean b) {
        resetMenuItem.setEnabled(b);
    }
    /**
     * Creates the panel once, on first call, with the toolbar and a preferred size of 1200x1000
     * pixels, so the scroll pane shows scroll bars when the window is smaller than that.
     */
    private PenPanel getPanel() {
        if (pPanel == null) {
            pPanel = new PenPanel(toolBar);
            pPanel.setPreferredSize(new Dimension(1200,1000));

        }
        return pPanel;
    }
        /**
         * This method is called from within the constructor to
         * initialize the form.
         */
        @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jScrollPane1 = new javax.swing.JScrollPane();
        jMenuBar1 = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        NewMenuItem = new javax.swing.JMenuItem();
        CleanMenuItem = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JSeparator();
        openMenuItem = new javax.swing.JMenuItem();
        LoadMenuItem = new javax.swing.JMenuItem();
        importMenuItem = new javax.swing.JMenuItem();
        saveMenuItem = new javax.swing.JMenuItem();
        saveAsMenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        mailToMenuItem = new javax.swing.JMenuItem();
        jSeparator9 = new javax.swing.JSeparator();
        exitMenuItem = new javax.swing.JMenuItem();
        editMenu = new javax.swing.JMenu();
        loadImageMenuItem = new javax.swing.JMenuItem();
        loadURLImageMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        pasteMenuItem = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JSeparator();
        jMenuItemBringToFront = new javax.swing.JMenuItem();
        jMenuItemSendToBack = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        jMenuItemSetBackgroundColor = new javax.swing.JMenuItem();
        connectionMenu = new javax.swing.JMenu();
        connectMenuItem = new javax.swing.JMenuItem();
        disconnectMenuItem = new javax.swing.JMenuItem();
        jSeparator8 = new javax.swing.JSeparator();
        testControlPanelMenuItem = new javax.swing.JMenuItem();
        voteMenu = new javax.swing.JMenu();
        resetMenuItem = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JSeparator();
        jRadioButtonMenuItemA = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemB = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemC = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemD = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemE = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemF = new javax.swing.JRadioButtonMenuItem();
        jSeparator7 = new javax.swing.JSeparator();
        chartMenu = new javax.swing.JMenu();
        barChartMenuItem = new javax.swing.JMenuItem();
        columnChartMenuItem = new javax.swing.JMenuItem();
        pieChartMenuItem = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        helpMenuItem = new javax.swing.JMenuItem();
        aboutMenuItem = new javax.swing.JMenuItem();

        // Closing the window first runs formWindowClosing through the listener added below; Swing
        // then applies EXIT_ON_CLOSE and the process ends.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Net Pen");
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // The scroll pane's minimum and preferred sizes here apply until the constructor's layout
        // takes over.
        jScrollPane1.setMinimumSize(new java.awt.Dimension(100, 100));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(200, 200));

        fileMenu.setText("File");

        NewMenuItem.setText("New");
        NewMenuItem.setToolTipText("Clears all contents");
        NewMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                NewMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(NewMenuItem);

        CleanMenuItem.setText("Delete Page Contents");
        CleanMenuItem.setToolTipText("Clears the page");
        CleanMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ClearActivePage(evt);
            }
        });
        fileMenu.add(CleanMenuItem);
        fileMenu.add(jSeparator5);

        openMenuItem.setText("Open...");
        openMenuItem.setToolTipText("Clears all content and loads data from a file");
        openMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openMenuAction(evt);
            }
        });
        fileMenu.add(openMenuItem);

        // Sets the caption with setLabel rather than setText, as the other items do.
        LoadMenuItem.setToolTipText("Keeps the content and loads data from a file");
        LoadMenuItem.setLabel("Load...");
        LoadMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LoadMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(LoadMenuItem);

        importMenuItem.setText("Import...");
        importMenuItem.setToolTipText("Keeps the contents and loads the file to new pages");
        importMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(importMenuItem);

        saveMenuItem.setText("Save");
        saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveMenuAction(evt);
            }
        });
        fileMenu.add(saveMenuItem);

        saveAsMenuItem.setText("Save As...");
        saveAsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveAsMenuAction(evt);
            }
        });
        fileMenu.add(saveAsMenuItem);
        fileMenu.add(jSeparator3);

        mailToMenuItem.setText("Mail Test To...");
        mailToMenuItem.setToolTipText("Uses Outlook to email test results from active negative page to page 1");
        mailToMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mailToMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(mailToMenuItem);
        fileMenu.add(jSeparator9);

        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuAction(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        jMenuBar1.add(fileMenu);

        editMenu.setText("Edit");

        loadImageMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, java.awt.event.InputEvent.CTRL_MASK));
        loadImageMenuItem.setText("Load Image...");
        loadImageMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadImageMenuAction(evt);
            }
        });
        editMenu.add(loadImageMenuItem);

        loadURLImageMenuItem.setText("Load Image from URL...");
        loadURLImageMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LoadImageFromURL(evt);
            }
        });
        editMenu.add(loadURLImageMenuItem);
        editMenu.add(jSeparator2);

        pasteMenuItem.setText("Paste");
        pasteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pasteMenuItemActionPerformed(evt);
            }
        });
        editMenu.add(pasteMenuItem);
        editMenu.add(jSeparator4);

        jMenuItemBringToFront.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F, java.awt.event.InputEvent.CTRL_MASK));
        jMenuItemBringToFront.setText("Bring to Front");
        jMenuItemBringToFront.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemBringToFrontActionPerformed(evt);
            }
        });
        editMenu.add(jMenuItemBringToFront);

        jMenuItemSendToBack.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_B, java.awt.event.InputEvent.CTRL_MASK));
        jMenuItemSendToBack.setMnemonic('b');
        jMenuItemSendToBack.setText("Send to Back");
        jMenuItemSendToBack.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSendToBackActionPerformed(evt);
            }
        });
        editMenu.add(jMenuItemSendToBack);
        editMenu.add(jSeparator1);

        jMenuItemSetBackgroundColor.setText("Set Background Color...");
        jMenuItemSetBackgroundColor.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setBackgroundColor(evt);
            }
        });
        editMenu.add(jMenuItemSetBackgroundColor);

        jMenuBar1.add(editMenu);

        connectionMenu.setText("Connection");
        connectionMenu.setToolTipText("Setup the Connection");

        connectMenuItem.setText("Host or Connect...");
        connectMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectMenuAction(evt);
            }
        });
        connectionMenu.add(connectMenuItem);

        disconnectMenuItem.setText("Disconnect");
        disconnectMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                disconnectMenuAction(evt);
            }
        });
        connectionMenu.add(disconnectMenuItem);
        connectionMenu.add(jSeparator8);

        testControlPanelMenuItem.setText("Test Control Panel...");
        testControlPanelMenuItem.setToolTipText("Launches the Test Control Panel");
        testControlPanelMenuItem.setEnabled(false);
        testControlPanelMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                testControlPanelMenuItemActionPerformed(evt);
            }
        });
        connectionMenu.add(testControlPanelMenuItem);

        jMenuBar1.add(connectionMenu);

        voteMenu.setText("Vote");
        voteMenu.setToolTipText("Place your vote");

        resetMenuItem.setText("Reset");
        resetMenuItem.setToolTipText("Used to reset and Enable client voting (Host only)");
        resetMenuItem.setEnabled(false);
        resetMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetMenuItemActionPerformed(evt);
            }
        });
        voteMenu.add(resetMenuItem);
        voteMenu.add(jSeparator6);

        // All six choices share buttonGroup1, so picking one clears the others; each starts
        // disabled until setVotingButtonState(true) is called.
        buttonGroup1.add(jRadioButtonMenuItemA);
        jRadioButtonMenuItemA.setText("A");
        jRadioButtonMenuItemA.setToolTipText("Choice A - Disabled until the host calls for a vote");
        jRadioButtonMenuItemA.setEnabled(false);
        jRadioButtonMenuItemA.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemAActionPerformed(evt);
            }
        });
        voteMenu.add(jRadioButtonMenuItemA);

        buttonGroup1.add(jRadioButtonMenuItemB);
        jRadioButtonMenuItemB.setText("B");
        jRadioButtonMenuItemB.setToolTipText("Choice B - Disabled until the host calls for a vote");
        jRadioButtonMenuItemB.setEnabled(false);
        jRadioButtonMenuItemB.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemBActionPerformed(evt);
            }
        });
        voteMenu.add(jRadioButtonMenuItemB);

        buttonGroup1.add(jRadioButtonMenuItemC);
        jRadioButtonMenuItemC.setText("C");
        jRadioButtonMenuItemC.setToolTipText("Choice C - Disabled until the host calls for a vote");
        jRadioButtonMenuItemC.setEnabled(false);
        jRadioButtonMenuItemC.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemCActionPerformed(evt);
            }
        });
        voteMenu.add(jRadioButtonMenuItemC);

        buttonGroup1.add(jRadioButtonMenuItemD);
        jRadioButtonMenuItemD.setText("D");
        jRadioButtonMenuItemD.setToolTipText("Choice D - Disabled until the host calls for a vote");
        jRadioButtonMenuItemD.setEnabled(false);
        jRadioButtonMenuItemD.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemDActionPerformed(evt);
            }
        });
        voteMenu.add(jRadioButtonMenuItemD);

        buttonGroup1.add(jRadioButtonMenuItemE);
        jRadioButtonMenuItemE.setText("E");
        jRadioButtonMenuItemE.setToolTipText("Choice E - Disabled until the host calls for a vote");
        jRadioButtonMenuItemE.setEnabled(false);
        jRadioButtonMenuItemE.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemEActionPerformed(evt);
            }
        });
        voteMenu.add(jRadioButtonMenuItemE);

        buttonGroup1.add(jRadioButtonMenuItemF);
        jRadioButtonMenuItemF.setText("F");
        jRadioButtonMenuItemF.setToolTipText("Choice F - Disabled until the host calls for a vote");
        jRadioButtonMenuItemF.setEnabled(false);
        jRadioButtonMenuItemF.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemFActionPerformed(evt);
            }
        });
        voteMenu.add(jRadioButtonMenuItemF);
        voteMenu.add(jSeparator7);

        chartMenu.setText("Chart");
        chartMenu.setToolTipText("Chart the Vote (only enabled when a vote has been called)");
        // The Chart submenu stays disabled until the host's Reset handler enables it.
        chartMenu.setEnabled(false);

        barChartMenuItem.setText("Bar");
        barChartMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                barChartMenuItemActionPerformed(evt);
            }
        });
        chartMenu.add(barChartMenuItem);

        columnChartMenuItem.setText("Column");
        columnChartMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                columnChartMenuItemActionPerformed(evt);
            }
        });
        chartMenu.add(columnChartMenuItem);

        pieChartMenuItem.setText("Pie");
        pieChartMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pieChartMenuItemActionPerformed(evt);
            }
        });
        chartMenu.add(pieChartMenuItem);

        voteMenu.add(chartMenu);

        jMenuBar1.add(voteMenu);

        helpMenu.setText("Help");

        helpMenuItem.setText("Help");
        helpMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpMenuAction(evt);
            }
        });
        helpMenu.add(helpMenuItem);

        aboutMenuItem.setText("About...");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuAction(evt);
            }
        });
        helpMenu.add(aboutMenuItem);

        jMenuBar1.add(helpMenu);

        setJMenuBar(jMenuBar1);

        // Placeholder layout: a fixed 25-pixel gap above the scroll pane leaves room for the
        // toolbar, and the constructor replaces the whole layout once the toolbar exists.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 576, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * Asks for a URL. A cancelled dialog (null) or an empty answer returns at once, and a null
     * result from NetImage.getURLImage adds nothing.
     */
    private void LoadImageFromURL(ActionEvent evt) {
        String s = JOptionPane.showInputDialog(null,"Enter URL","Load Image from URL",JOptionPane.QUESTION_MESSAGE);
        if(s == null || s.length() < 1) return;
        NetImage image = NetImage.getURLImage(s);
        if(image != null) pPanel.addImage(image);
    }

    private void ClearActivePage(ActionEvent evt) {
        pPanel.ClearActivePage();
    }

    /**
     * Shows a modal chooser. Only the OK listener acts: it stores the colour's RGB value in the
     * configuration, applies it to the panel, repaints, and writes the configuration file at once
     * instead of waiting for the window to close. Cancel has no listener and changes nothing.
     */
    private void setBackgroundColor(ActionEvent evt) {
        JColorChooser jcc = new JColorChooser();
        jcc.setPreviewPanel(new JPanel()); // removes the preview panel
        ActionListener okListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                Color newColor = jcc.getColor();
                // A null colour leaves the background and the stored setting as they were.
                if(newColor == null) return;
                PenFrame.configuration.set("BackgroundColor",newColor.getRGB());
                PenFrame.this.pPanel.setBackground(newColor);
                PenFrame.this.pPanel.repaint();
                PenFrame.configuration.write();
            }
        };
        JDialog jd = JColorChooser.createDialog(this,"Pick a background color", true,jcc,okListener,null);
        jd.setVisible(true);
    }

    private void jMenuItemBringToFrontActionPerformed(ActionEvent evt) {
        pPanel.bringToFront();
    }

    private void jMenuItemSendToBackActionPerformed(ActionEvent evt) {
        pPanel.sendToBack();
    }
    /**
     * Writes the whole panel to filename through an object stream; dirty is cleared only when
     * pPanel.write returns without an IOException, so after a failed save the close-time prompt
     * still appears.
     */
    private void write() {
        try (FileOutputStream fos = new FileOutputStream(filename);
             ObjectOutputStream out = new ObjectOutputStream(fos)) {
            pPanel.write(out);
            out.close();
            pPanel.dirty = false;
        } catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this,"Could not save " + filename + "\n" + ex.getMessage(),"Save failed",JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * The steps run in this order: tell peers this player dropped and shut the connection down,
     * save the configuration, offer to save unsaved work, and then close the error log so its
     * length on disk is final before it is checked and mailed. exitMenuAction also calls this,
     * with a null event.
     */
    private void formWindowClosing(WindowEvent evt) {
        // terminate the connection
        if(myConnection != null && myConnection.running) {
            // The Drop message carries the player name held by ConnectionDialog; after shutdown
            // the static connection is cleared so later calls see no connection.
            myConnection.send("Drop " + ConnectionDialog.theDialog.getPlayerName());
            myConnection.shutdown();
            myConnection = null;
        }
        configuration.write();
        if(pPanel.dirty) {
            int r = JOptionPane.showConfirmDialog(this,"Save file?","File Save Option", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
            if(r == JOptionPane.YES_OPTION) saveMenuAction(null);
        }
        if(ErrorLog != null) ErrorLog.close();
        File log = new File(appDir + "IxriLio Error Log.txt");
        // main opens the log with a new PrintStream, which empties the file at start-up, so a
        // non-zero length means something was written to System.err during this run.
        if(log.length() > 0) { // meaning send the error log
            // The subject shows version divided by 100, e.g. 98 gives "Error log (v0.98)"; the log
            // file itself is passed as the attachment path.
            OutlookSender.sendMail("bugreports@mail.example","Error log (v" + (((double) version)/100.) + ")",
                    "Attached is an error I encountered, please let me know when there is an update -- thanks!",appDir + "IxriLio Error Log.txt");
        }
    }

    private void disconnectMenuAction(ActionEvent evt) {
        ConnectionDialog.theDialog.disconnect();
    }

    private void connectMenuAction(ActionEvent evt) {
        ConnectionDialog.display(this);
    }

    /**
     * Opens the help page through a rundll32 shell command, which exists only on Windows; any
     * exception from exec is discarded, so a failure shows nothing.
     */
    private void helpMenuAction(ActionEvent evt) {
        try {
            Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler http://www.pen-help.example/");
        } catch(Exception e) {}
    }

    /**
     * Forgetting the current path makes saveMenuAction show the chooser, so Save As always asks
     * for a file.
     */
    private void saveAsMenuAction(ActionEvent evt) {
        this.filename = null;
        saveMenuAction(null);
    }

    /**
     * With no file set, shows a save chooser filtered to .pen that starts in the remembered
     * directory. On approval it stores the directory and appends .pen only if the chosen name has
     * no dot: "lesson" becomes "lesson.pen", while "lesson.v2" is kept as it is.
     */
    private void saveMenuAction(ActionEvent evt) {
        if(filename == null) {
            JFileChooser chooser = new JFileChooser();
            String lastFileDirectory = configuration.get("lastFileDirectory", "");
            if (lastFileDirectory.length() > 0)
                chooser.setCurrentDirectory(new File(lastFileDirectory));
            FileNameExtensionFilter filter = new FileNameExtensionFilter("IxriLio Files", "pen");
            chooser.setFileFilter(filter);
            int returnVal = chooser.showSaveDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File theFile = chooser.getSelectedFile();
                filename = theFile.getAbsolutePath();
                // lastS > 0 means there is a directory part before the last separator; only then
                // is it remembered for the next chooser.
                int lastS = filename.lastIndexOf(File.separatorChar);
                if (lastS > 0)
                    configuration.set("lastFileDirectory", filename.substring(0, lastS));
                int index = theFile.getName().indexOf('.');
                if (index < 0) filename = filename + ".pen";
            }
            else
                return; // cancelled: nothing is written
        }
        write();
    }

    /**
     * Open replaces content: all non-zero pages are cleared before reading. If the chooser is
     * cancelled, nothing is cleared.
     */
    private void openMenuAction(ActionEvent evt) {

        if(!getIxriLioFileName()) return;
        pPanel.clearAllNonZeroPages();
        loadFile();
    }

    private void pasteMenuItemActionPerformed(ActionEvent evt) {
        pPanel.paste();
    }

    private void loadImageMenuAction(ActionEvent evt) {
        pPanel.loadImage();
    }

    private void aboutMenuAction(ActionEvent evt) {
        AboutDialog.display();
    }

    /**
     * System.exit does not send a windowClosing event, so the closing steps are run by hand first.
     */
    private void exitMenuAction(ActionEvent evt) {
        formWindowClosing(null);
        System.exit(0);
    }

    /**
     * Shows an open chooser filtered to .pen and, on approval, sets filename and remembers its
     * directory; on cancel it returns false and leaves filename unchanged. Open, Load and Import
     * all use it, so after an Import, filename points at the imported file and a later Save writes
     * there.
     */
    private boolean getIxriLioFileName() {
    JFileChooser chooser = new JFileChooser();
            FileNameExtensionFilter filter = new FileNameExtensionFilter("IxriLio Files",    "pen");
            chooser.setFileFilter(filter);
            String lastFileDirectory = configuration.get("lastFileDirectory", "");
            if (lastFileDirectory.length() > 0)
                chooser.setCurrentDirectory(new File(lastFileDirectory));

            int returnVal = chooser.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                filename = chooser.getSelectedFile().getAbsolutePath();
                int lastS = filename.lastIndexOf(File.separatorChar);
                if (lastS > 0)
                    configuration.set("lastFileDirectory", filename.substring(0, lastS));
            }
            else return false;
            return true;
    }
/**
 * Passes the chosen file's object stream to PenPanel.importFile for the current panel; any
 * exception, including stream-format or class errors, is reported in an error dialog.
 */
private void importMenuItemActionPerformed(ActionEvent evt) {
        if(!getIxriLioFileName()) return;
            try (FileInputStream fis = new FileInputStream(filename);
                 ObjectInputStream in = new ObjectInputStream(fis)) {
                PenPanel.importFile(pPanel,in);
            } catch(Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this,"Could not read " + filename + "\n" + ex,"Import failed",JOptionPane.ERROR_MESSAGE);
            }
    }

    /**
     * Reads filename into the panel through pPanel.read; Open, Load and main's command-line path
     * all use it. Any exception ends with an error dialog, and the panel keeps whatever it had
     * read so far.
     */
    private void loadFile() {
            // read from a file
            try (FileInputStream fis = new FileInputStream(filename);
                 ObjectInputStream in = new ObjectInputStream(fis)) {
                pPanel.read(in);
            } catch(Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this,"Could not read " + filename + "\n" + ex,"Open failed",JOptionPane.ERROR_MESSAGE);
            }
    }

    /**
     * Load merges: unlike Open, it reads the file without clearing the current pages first.
     */
    private void LoadMenuItemActionPerformed(ActionEvent evt) {
        if(!getIxriLioFileName()) return;
        loadFile();
    }

    /**
     * New clears only the non-zero pages; content on page 0 stays.
     */
    private void NewMenuItemActionPerformed(ActionEvent evt) {
        pPanel.clearAllNonZeroPages();
    }

    /**
     * Host only: resets the active vote and enables the Chart submenu so results can be charted.
     */
    private void resetMenuItemActionPerformed(ActionEvent evt) {
        Vote.getActiveVote(this).reset();
        chartMenu.setEnabled(true);
    }

    /**
     * A client sends the plain-text "Vote A" to the host, while the host counts its own choice
     * directly in the active vote; then all six choices are disabled, so each person votes once
     * per call. Requires a connection.
     */
    private void jRadioButtonMenuItemAActionPerformed(ActionEvent evt) {
        if(!myConnection.isServer())
            myConnection.send("Vote A");
        else
            Vote.getActiveVote(this).addVote("A");
        setVotingButtonState(false);
    }

    /**
     * Same as choice A, with "B".
     */
    private void jRadioButtonMenuItemBActionPerformed(ActionEvent evt) {
        if(!myConnection.isServer())
            myConnection.send("Vote B");
        else
            Vote.getActiveVote(this).addVote("B");
        setVotingButtonState(false);
    }

    /**
     * Same as choice A, with "C".
     */
    private void jRadioButtonMenuItemCActionPerformed(ActionEvent evt) {
        if(!myConnection.isServer())
            myConnection.send("Vote C");
        else
            Vote.getActiveVote(this).addVote("C");
        setVotingButtonState(false);
    }

    /**
     * Same as choice A, with "D".
     */
    private void jRadioButtonMenuItemDActionPerformed(ActionEvent evt) {
        if(!myConnection.isServer())
            myConnection.send("Vote D");
        else
            Vote.getActiveVote(this).addVote("D");
        setVotingButtonState(false);
    }

    /**
     * Same as choice A, with "E".
     */
    private void jRadioButtonMenuItemEActionPerformed(ActionEvent evt) {
        if(!myConnection.isServer())
            myConnection.send("Vote E");
        else
            Vote.getActiveVote(this).addVote("E");
        setVotingButtonState(false);
    }

    /**
     * Same as choice A, with "F".
     */
    private void jRadioButtonMenuItemFActionPerformed(ActionEvent evt) {
        if(!myConnection.isServer())
            myConnection.send("Vote F");
        else
            Vote.getActiveVote(this).addVote("F");
        setVotingButtonState(false);
    }

    /**
     * Each click constructs a new chart object; this frame keeps no reference to it.
     */
    private void pieChartMenuItemActionPerformed(ActionEvent evt) {
        new Pie();
    }

    private void barChartMenuItemActionPerformed(ActionEvent evt) {
        new Bar();
    }

    private void columnChartMenuItemActionPerformed(ActionEvent evt) {
        new Column();
    }

    /**
     * Builds a new dialog owned by this frame on every click rather than reusing one.
     */
    private void testControlPanelMenuItemActionPerformed(ActionEvent evt) {
        TestControlDialog dialog = new TestControlDialog(this);
        dialog.setVisible(true);
    }

    /**
     * Saves only the active page to a .pen file named after the student linked to that page, in
     * the remembered directory, then mails that file to the student's address with their name as
     * the body. The local filename hides the field, so the frame's own save target does not
     * change.
     */
    private void mailToMenuItemActionPerformed(ActionEvent evt) {
        int activePage = pPanel.toolBar.getPage();
        ConnectionData cData = pPanel.getConnectionProperty(activePage);
        // this part takes care of the save
        String lastFileDirectory = configuration.get("lastFileDirectory", "");
        String filename = cData.getName();
        if(filename == null) filename = "TestResults";
        // The separator is always a backslash: "D:\tests" with the name "Student1" gives
        // "D:\tests\Student1.pen", and an empty remembered directory gives "\Student1.pen".
        filename = lastFileDirectory + "\\" + filename + ".pen";
        try (FileOutputStream fos = new FileOutputStream(filename);
             ObjectOutputStream out = new ObjectOutputStream(fos)) {
            pPanel.write(out,activePage);
            out.close();
            OutlookSender.sendMail(cData.getEMailAddress(),"Test Results",cData.getName(),filename);
        } catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this,"Could not save " + filename + "\n" + ex.getMessage(),"Save failed",JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // first find the application directory
        String classDir = System.getProperty("java.class.path");
        // The directory is taken from the class path: from the character before the last colon
        // (the drive letter) up to and including the last backslash. For "C:\apps\pen\pen.jar",
        // indexColon is 0 and indexSlash is 12, giving "C:\apps\pen\". Without both marks in that
        // order, appDir is empty and files resolve against the working directory.
        int indexColon = classDir.lastIndexOf(':') - 1;
        int indexSlash = classDir.lastIndexOf('\\') + 1;
        if(indexColon >= 0 && indexSlash > indexColon)
            classDir = classDir.substring(indexColon,indexSlash);
        else classDir = new String();
        appDir = classDir;
        // reroute any error data to a text file
        try {
            // Opening the log empties any earlier file, and setErr makes every printStackTrace
            // call in the program write there; if this fails, ErrorLog stays null and errors keep
            // going to the console.
            ErrorLog = new PrintStream(appDir + "IxriLio Error Log.txt");
            System.setErr(ErrorLog);
        } catch (Exception e) {
        }

        /* Set the system look and feel */
        try {
            // An unsupported look and feel is logged and reported on the console; any other
            // failure is only logged, and the default look and feel stays in use.
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());

       } catch (UnsupportedLookAndFeelException e) {
           PenFrame.logError(e);
           System.out.println("Unable to load native look and feel");
       } catch (Exception e) {
           PenFrame.logError(e);
        }
        /* The call to create and show GUI */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // All Swing set-up runs on the event thread: the splash and shared dialogs first,
                // then the configuration, then the connection dialog, the frame, an optional file,
                // and last the spell-check dialog, which needs the frame.
                new IxriLioSplash();
                TextureDialog.buildDialog();
                FontDialog.buildDialog();
                AboutDialog.buildDialog();
                // read the configuration file
                configuration = new Configuration(PenFrame.appDir + "ixrilio.ini");
                // The connection dialog is built after the configuration is loaded, and the frame
                // after both, since the constructor reads the configuration.
                ConnectionDialog.buildDialog();
                PenFrame pf = new PenFrame();
                pf.setVisible(true);
                // if a filename was passed in then lets open that filename
                if(args.length > 0) {
                    // The first command-line argument is treated as a file path and loaded without
                    // clearing anything; later Saves write back to it.
                    pf.filename = args[0];
                    pf.loadFile();
                }
                // Built last because it takes the finished frame as its argument.
                SpellCheckDialog.buildDialog(pf);
            }
        });

    }

    /**
     * Handles two event kinds. On a new connection the host waits for the link to run, then sends
     * the positive-page strokes and any running test. On received data, PayloadShell objects are
     * applied to the panel by their code, and strings are read as text commands. Other event codes
     * are ignored.
     */
    @Override
    public void ConnectionEvent(int event, Connection connection, Object data) {
        switch(event) {
            case ConnectionHandler.NEW_CONNECTION: // connection made
                // Only the host seeds new clients; for a new connection the data argument is the
                // new Connection itself.
                if(myConnection.isServer()) {
                    Connection c = (Connection) data;
                    // Polls every 10 milliseconds until the new connection reports running, so the
                    // sends below are not issued too early; interruptions are ignored and the wait
                    // goes on.
                    while(!c.running) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {}
                    }
                    // Only strokes on pages above 0 are shared; page 0 and negative test pages
                    // stay local to the host.
                    for(int i = 0; i < pPanel.strokes.size(); i++) {
                        PenStroke p = pPanel.strokes.get(i);
                        if(p.getPage() > 0)
                            c.send(new PayloadShell(PayloadShell.ADD,p));
                    }
                    // add the test guys
                    if (TestMode) {
                        // A client joining during a test first gets NewTest, which switches it to
                        // test mode and adds its header, and then the test strokes.
                        c.send("NewTest");
                        sendTestStrokes(c);
                    }
                }
                break;
            case ConnectionHandler.DATA_RECEIVED: // data read
                // data could be a payload shell or it can be a string. strings represents low bandwidth protocol
                if(data instanceof PayloadShell) {
                    PayloadShell p = (PayloadShell) data;
                    Object[] o;
                    // Only the low byte of the code selects the action, so higher bits do not
                    // change the dispatch: a code of 0x101 is handled like 0x01. Unknown codes are
                    // ignored.
                    switch(p.code & 0xFF) {
                        case PayloadShell.ADD: // PenStroke
                            PenStroke pStroke = (PenStroke) p.data;
                            // In test mode every incoming stroke is fixed before it is added.
                            pStroke.resetLastEventTime();
                            if(TestMode) {
                                pStroke.setFixed(true);
                                // On the host, the sender's key is its e-mail address, or its name
                                // when the address is null or empty. A first stroke from a new key
                                // gets the next free negative page (0 becomes -1, then -2) and the
                                // stroke is moved onto that student's page.
                                if(myConnection.isServer()) {
                                    ConnectionData cData = (ConnectionData) connection.getData();
                                    String key = cData.getEMailAddress();
                                    if(key == null || key.isEmpty()) key = cData.getName();
                                    Integer pg = testPages.get(key);
                                    int newPage;
                                    if(pg == null) {
                                        newPage = getLastTestPage() - 1;
                                        testPages.put(key,newPage);
                                    } else {
                                        newPage = pg;
                                    }
                                    // The page range is cleared before the page is set, so the
                                    // stroke appears only on that single page.
                                    pStroke.clearRange();
                                    pStroke.setPage(newPage);
                                } else {
                                    // On a client every incoming test stroke goes to page -1, the
                                    // page that NewTest switched it to.
                                    pStroke.setPage(-1);
                                    pStroke.clearRange();
                                }
                            }
                            // The stroke is added in every case; test mode only changes its page
                            // and fixed flag first.
                            pPanel.add(pStroke);
                            break;
                        case PayloadShell.MOVE: // move
                            // The data is an Object array that is passed unchanged to move, with
                            // true as its second argument.
                            pPanel.move((Object[])p.data,true);
                            break;
                        case PayloadShell.DELETE: // delete
                            pPanel.delete( (UID) p.data);
                            break;
                        case PayloadShell.TOFRONT: // bring to front
                            pPanel.bringToFront((UID) p.data);
                            break;
                        case PayloadShell.TOBACK:
                            pPanel.sendToBack((UID) p.data);
                            break;
                        case PayloadShell.TEXTEDIT:
                            // TEXTEDIT data is a two-element array: the stroke's UID and its new
                            // text.
                            o = (Object[]) p.data;
                            pPanel.changeText((UID)o[0],(String)o[1]);
                            break;
                        case PayloadShell.PASTEUID:
                            o = (Object[]) p.data;
                            // PASTEUID data is a three-element array of two UIDs and an Integer,
                            // passed in that order to copyFromUID.
                            pPanel.copyFromUID((UID)o[0],(UID)o[1],(Integer)o[2]);
                            break;
                        case PayloadShell.TOGGLELOCK:
                            pPanel.toggleLock((UID) p.data);
                            break;
                        case PayloadShell.ALTER:
                            pPanel.alter((Object[]) p.data);
                            break;
                    }
                } else if(data instanceof String) {
                    String s = (String) data;
                    // The host answers a resync request by resending its positive-page strokes to
                    // the requesting connection only; on a client the message is ignored.
                    if(s.startsWith("Resynchronize")) {
                        if(myConnection.isServer()) {
                            for(int i = 0; i < pPanel.strokes.size(); i++) {
                                PenStroke p = pPanel.strokes.get(i);
                                if(p.getPage() > 0)
                                    connection.send(new PayloadShell(PayloadShell.ADD,p));
                            }
                        }
                    } else if(s.startsWith("ClearAllNonZero")) {
                        // Sent by the host to clear every client's non-zero pages as well.
                        pPanel.clearAllNonZeroPages();
                    } else if(s.startsWith("NewTest")) {
                        // On receiving NewTest the client moves to page -1, turns the fader off,
                        // clears that page and enters test mode, then writes an identifying header
                        // at the top of the page.
                        pPanel.toolBar.setPage(-1);
                        pPanel.toolBar.setFaderState(false);
                        pPanel.ClearActivePage();
                        TestMode = true;
                        Date d = new Date();
                        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.SHORT);
                        // The header reads "name (e-mail) date and time", using the values from
                        // ConnectionDialog and a full date with a short time.
                        String sID = ConnectionDialog.theDialog.getPlayerName() + " (" + ConnectionDialog.theDialog.getEmailAddress() + ") " + df.format(d);
                        // A synthetic mouse event at (5, 20) with this frame as its source seeds
                        // the text stroke; it is also added as the stroke's single point.
                        MouseEvent e = new MouseEvent(this,0,System.currentTimeMillis(),0,5,20,0,false);
                        PenStroke p = new PenStroke(e);
                        p.setDrawMode(PenStroke.TEXT);
                        p.setTextValue(sID);
                        p.setPage(-1);
                        p.fontColor = Color.BLACK;
                        p.fontName = "Arial";
                        p.fontSize = 12;
                        p.fontStyle = Font.BOLD;
                        p.add(e);
                        // The bounds, from (5, 5) to (200, 17), are set by hand because the stroke
                        // was built from one synthetic point.
                        p.boundUpperLeft = new Point(5,5);
                        p.boundLowerRight = new Point(200,17);
                        pPanel.addStroke(p);
                        // fixed is set only after addStroke has run, as the last change before the
                        // header is sent.
                        p.fixed = true;
                        // Sends the header through the panel's active payload.
                        pPanel.activePayload.send();
                    } else if (s.startsWith("EndTest"))
                        TestMode = false;
                }
                break;
        }
    }
}
