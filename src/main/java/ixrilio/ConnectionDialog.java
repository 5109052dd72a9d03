/*
 * Swing window that sets up and runs the program's one network connection, either as host
 * listening on a port or as a client joining a chosen host. Each settings field writes back to the
 * shared Configuration when it loses focus or changes, and the constructor reads those values
 * back. Start creates a Connection, registers the owning PenFrame, this window and the active Vote
 * as handlers, and publishes it through the static connection field and PenFrame.setConnection.
 * Stop, disconnect and the loss callbacks shut the connection down and null that field again.
 * ConnectionEvent logs each event to the message pane and keeps the player list current: clients
 * send Name and email lines, the host records them and broadcasts the whole list, and Drop lines
 * remove players who leave.
 */
package ixrilio;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

import ixrilio.net.Connection;
import ixrilio.net.ConnectionHandler;
import ixrilio.util.Configuration;

import voting.Vote;

/**
 * As a ConnectionHandler, this window receives the Connection's events and loss callbacks. display
 * and buildDialog create at most one instance and keep it in theDialog.
 */
public class ConnectionDialog extends javax.swing.JFrame
                              implements ConnectionHandler
{

  //============================================================================
  public static Connection connection = null;
  /**
   * Created lazily by display or buildDialog and reused on every later call. Closing the window
   * only hides it, so the settings and the live connection state survive.
   */
  public static ConnectionDialog theDialog = null;

  //============================================================================
  public static void display(PenFrame aPenFrame)
  {
    // Created on first use only; later calls reuse the hidden window and its state.
    if (theDialog == null)
      theDialog = new ConnectionDialog();
    // The owner must be set before Start or Stop is pressed, since both call methods on it without
    // a null check.
    theDialog.setOwner(aPenFrame);
    // Centres the window on the mouse pointer and clamps only the left and top edges. With the
    // pointer at (100, 50) and a 400 by 300 window, p becomes (-100, -100) and then (0, 0). The
    // right and bottom edges are not clamped.
    Point p = MouseInfo.getPointerInfo().getLocation();
    p.x -= theDialog.getWidth() / 2;
    p.y -= theDialog.getHeight() / 2;
    if (p.x < 0)
      p.x = 0;
    if (p.y < 0)
      p.y = 0;
    theDialog.setLocation(p.x, p.y);
    theDialog.setVisible(true);
    // setAddress runs after the window is shown, so any email prompt appears while the window is
    // already on screen.
    theDialog.setAddress();
  }
  //============================================================================
  public static void buildDialog()
  {
    // Creates the shared instance without showing it, positioning it or setting an owner.
    if (theDialog == null)
      theDialog = new ConnectionDialog();
  }
  //============================================================================

  private Configuration config = PenFrame.configuration;
  /**
   * PenFrame whose test panel and vote control are switched on or off by Start, Stop and
   * disconnect, and which is registered as a connection handler. It stays null until setOwner is
   * called.
   */
  private PenFrame owner;
  public void setOwner(PenFrame penFrame)  { owner = penFrame; }
  /**
   * Overrides Window.getOwner to return the PenFrame passed to setOwner instead of the frame's
   * window owner.
   */
  @Override
  public PenFrame getOwner()  { return owner; }
  /**
   * Names of the players in the session. The host fills it itself, while a client's copy is
   * replaced whole by the model the host broadcasts, so playerList's model is reset whenever this
   * field changes.
   */
  private DefaultListModel playerListModel = new DefaultListModel();
  /**
   * True only while the constructor hides the message pane. jPanel1MouseClicked skips resizing
   * while it is set.
   */
  boolean isUpdating=false;

  /**
   * Creates new form ConnectionDialog
   */
  public ConnectionDialog()
  {
    // initComponents must run first, because each line below overwrites a component built there
    // with values from the Configuration.
    initComponents();
    playerName.setText(config.get("PlayerName", "<Your display name>"));
    hostingCheckBox.setSelected(config.get("isHost", false));
    // The host field and its label are usable only when not hosting, the same rule hostingToggled
    // applies later.
    hostName.setEnabled(!hostingCheckBox.isSelected());
    hostNameLabel.setEnabled(!hostingCheckBox.isSelected());
    port.setText(config.get("port", "3783"));
    // The remembered hosts come from the 'host' list and replace the items set in initComponents.
    hostName.setModel(new DefaultComboBoxModel(config.get("host", new Vector<String>())));
    hostName.setSelectedItem(config.get("lastHost", "127.0.0.1"));
    // Attaches the live model so that later add, remove and clear calls on playerListModel show up
    // in the list.
    playerList.setModel(playerListModel);
    // Starts with the message pane hidden, matching showMessageDiagnostics being false, so the
    // first click on the panel shows it.
    isUpdating=true;
    showNetMessages(false);
    isUpdating=false;
  }

  String getEmailAddress()
  {
    // Returns whatever is currently typed in the field, whether or not it has been saved yet.
    return eMailAddress.getText();
  }

  /**
   * Loads the saved address into the field and offers a lookup only when that address is empty.
   */
  private void setAddress()
  {
    String addr = config.get("email", "");
    eMailAddress.setText(addr);
    if (addr.isEmpty())
    {
    Object options[] = { "Yes", "No" };
    // The default button is No, at index 1.
    int rVal = JOptionPane.showOptionDialog(null, 
            "The email address isn't specified.  If you\n" +
            "have Outlook installed, it might be possible\n" +
            "to retrieve your email address automatically.\n" +
            "\n" +
            "Would you like to try and retrieve you address?\n"+
            "\n" +
            "NOTE: The Outlook Security Manager may popup\n" +
            "      notification that an 'unknown' program is\n" +
            "      is accessing your address book.  No worries,\n"+
            "      it's just IxriLio this time.\n"+
            "\n",
            "Unspecified Email Address", 
            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
            null,
            options,
            options[1] );         
      // Only Yes (index 0) fetches the default address and stores it under 'email'. No, or closing
      // the prompt (-1), leaves the field empty.
      if (rVal == 0)
      {
        addr = OutlookSender.getDefaultEmailAddress();
        config.set("email", addr);
      }
      eMailAddress.setText(addr);
    }
  }
  
  /**
   * Hiding subtracts the pane's current height from the frame. Showing adds 120 pixels and then
   * calls pack(), which resizes the frame to its preferred layout with the pane visible, so the
   * final height comes from the layout.
   */
  private void showNetMessages(boolean show)
  {
    if (show)
    {
      Rectangle r = this.getBounds();
      messageScrollPane.setVisible(true);
      this.setBounds(r.x,r.y,r.width,r.height+120);
      this.pack();
    }
    else
    {
      // The pane is hidden before it is measured; getHeight still returns its last laid-out
      // height, and that height is what gets removed from the frame.
      messageScrollPane.setVisible(false);
      Rectangle r = this.getBounds();
      this.setBounds(r.x,r.y,r.width,r.height-messageScrollPane.getHeight());
    }
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents()
  {

    buttonGroup1 = new javax.swing.ButtonGroup();
    jPanel1 = new javax.swing.JPanel();
    closeButton = new javax.swing.JButton();
    jLabel1 = new javax.swing.JLabel();
    playerName = new javax.swing.JTextField();
    jPanel2 = new javax.swing.JPanel();
    port = new javax.swing.JTextField();
    jLabel2 = new javax.swing.JLabel();
    hostNameLabel = new javax.swing.JLabel();
    hostingCheckBox = new javax.swing.JCheckBox();
    hostName = new javax.swing.JComboBox();
    jScrollPane1 = new javax.swing.JScrollPane();
    playerList = new javax.swing.JList();
    jLabel4 = new javax.swing.JLabel();
    messageScrollPane = new javax.swing.JScrollPane();
    messageText = new javax.swing.JTextArea();
    startToggle = new javax.swing.JToggleButton();
    stopToggle = new javax.swing.JToggleButton();
    jPanel6 = new javax.swing.JPanel();
    eMailAddress = new javax.swing.JTextField();
    jButton1 = new javax.swing.JButton();

    setTitle("Network Connection");

    // Clicking anywhere on this background panel toggles the network message pane through
    // jPanel1MouseClicked.
    jPanel1.setToolTipText("Type CTRL+M to toggle messages");
    jPanel1.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mouseClicked(java.awt.event.MouseEvent evt)
      {
        jPanel1MouseClicked(evt);
      }
    });

    closeButton.setText("Close");
    closeButton.setToolTipText("Close the dialog");
    closeButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        closeButtonAction(evt);
      }
    });

    jLabel1.setText("Name:");

    playerName.setText("Hargrim, the Barbarian");
    playerName.setToolTipText("Enter your display name");
    playerName.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
    // The display name is saved to the Configuration each time the field loses focus, not on every
    // keystroke.
    playerName.addFocusListener(new java.awt.event.FocusAdapter()
    {
      public void focusLost(java.awt.event.FocusEvent evt)
      {
        playerNameFocusLost(evt);
      }
    });

    jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Client / Server Settings"));

    port.setText("3783");
    port.setToolTipText("Port to communicate on");
    port.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
    port.setMargin(new java.awt.Insets(4, 2, 2, 2));
    // The port is saved as raw text and is only parsed as an integer when Start is pressed.
    port.addFocusListener(new java.awt.event.FocusAdapter()
    {
      public void focusLost(java.awt.event.FocusEvent evt)
      {
        portFocusLost(evt);
      }
    });

    jLabel2.setText("Port:");

    hostNameLabel.setText("Host Name:");

    hostingCheckBox.setText("Hosting");
    hostingCheckBox.setToolTipText("Select this checkbox if you will host, be sure to have your NAT setup");
    hostingCheckBox.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
    hostingCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
    // Toggling Hosting enables or disables the host field and saves the choice, through
    // hostingToggled.
    hostingCheckBox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        hostingToggled(evt);
      }
    });

    // Editable so that a new host can be typed; hostNameActionPerformed then saves it.
    hostName.setEditable(true);
    // The constructor replaces these items with the remembered host list.
    hostName.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
    hostName.setToolTipText("Select the host to connect to");
    hostName.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
    hostName.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        hostNameActionPerformed(evt);
      }
    });

    javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
    jPanel2.setLayout(jPanel2Layout);
    jPanel2Layout.setHorizontalGroup(
        jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jPanel2Layout.createSequentialGroup()
            .addGap(5, 5, 5)
            .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(hostName, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(hostNameLabel)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addComponent(jLabel2)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(port, javax.swing.GroupLayout.PREFERRED_SIZE, 43, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addComponent(hostingCheckBox))
            .addGap(5, 5, 5))
    );
    jPanel2Layout.setVerticalGroup(
        jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jPanel2Layout.createSequentialGroup()
            .addComponent(hostingCheckBox)
            .addGap(5, 5, 5)
            .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel2)
                .addComponent(port, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addGap(5, 5, 5)
            .addComponent(hostNameLabel)
            .addGap(1, 1, 1)
            .addComponent(hostName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGap(9, 9, 9))
    );

    playerList.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
    playerList.setModel(new javax.swing.AbstractListModel()
    {
      String[] strings = {"Aldric (GM)", "Borin (slayer of frogs)", "Cedric (Friar of Rice)", "Dorian (of the Left Hand)", "Evander (Is that a baby I hear?)", "Fenwick (Darkness comes)", "Gerta"};
      @Override
      public int getSize() { return strings.length; }
      @Override
      public Object getElementAt(int i) { return strings[i]; }
    });
    jScrollPane1.setViewportView(playerList);

    jLabel4.setText("Artists");

    messageText.setColumns(20);
    // Read-only log that ConnectionEvent fills and trims once it passes 3000 characters.
    messageText.setEditable(false);
    messageText.setRows(5);
    messageText.setText("<Network Messages display here; toggled on/off by clicking in the dialog>");
    messageText.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
    messageScrollPane.setViewportView(messageText);

    // Start and Stop share a ButtonGroup, so selecting one deselects the other.
    buttonGroup1.add(startToggle);
    startToggle.setText("Start");
    startToggle.setToolTipText("Start the network connection");
    startToggle.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        startButtonAction(evt);
      }
    });

    buttonGroup1.add(stopToggle);
    // Stop begins selected, matching connection being null.
    stopToggle.setSelected(true);
    stopToggle.setText("Stop");
    stopToggle.setToolTipText("Shutdown the network connection");
    stopToggle.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        stopButtonAction(evt);
      }
    });

    jPanel6.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)), "eMail Address"));

    eMailAddress.setText("someone@mail.example");
    eMailAddress.setToolTipText("Double click to attempt to load from Outlook");
    // The email address is saved to the Configuration whenever the field loses focus.
    eMailAddress.addFocusListener(new java.awt.event.FocusAdapter()
    {
      public void focusLost(java.awt.event.FocusEvent evt)
      {
        eMailAddressFocusLost(evt);
      }
    });

    // Styled to look like a text link with no border or fill; it opens an explanation dialog.
    jButton1.setFont(new java.awt.Font("Tahoma", java.awt.Font.ITALIC, 11)); // NOI18N
    jButton1.setForeground(new java.awt.Color(0, 51, 255));
    jButton1.setText("Why? ");
    jButton1.setActionCommand("Why? ");
    jButton1.setBorder(null);
    jButton1.setBorderPainted(false);
    jButton1.setContentAreaFilled(false);
    jButton1.setDefaultCapable(false);
    jButton1.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButton1ActionPerformed(evt);
      }
    });

    javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
    jPanel6.setLayout(jPanel6Layout);
    jPanel6Layout.setHorizontalGroup(
        jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jPanel6Layout.createSequentialGroup()
            .addComponent(eMailAddress, javax.swing.GroupLayout.PREFERRED_SIZE, 153, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton1)
            .addContainerGap(14, Short.MAX_VALUE))
    );
    jPanel6Layout.setVerticalGroup(
        jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
            .addComponent(eMailAddress, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(jButton1))
    );

    javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
        jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
            .addGap(10, 10, 10)
            .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(messageScrollPane, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 505, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(playerName, javax.swing.GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE))
                        .addComponent(jLabel4)
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, 144, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                .addComponent(startToggle)
                                .addComponent(stopToggle)
                                .addComponent(closeButton)))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGap(9, 9, 9)
                            .addComponent(jPanel6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
            .addContainerGap())
    );

    // Gives Start, Stop and Close the same width.
    jPanel1Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {closeButton, startToggle, stopToggle});

    jPanel1Layout.setVerticalGroup(
        jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jPanel1Layout.createSequentialGroup()
            .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(startToggle)
                            .addGap(3, 3, 3)
                            .addComponent(stopToggle)
                            .addGap(3, 3, 3)
                            .addComponent(closeButton))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel1)
                                .addComponent(playerName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGap(5, 5, 5)
                            .addComponent(jLabel4)
                            .addGap(1, 1, 1)
                            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 112, Short.MAX_VALUE))))
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, 117, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(jPanel6, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
            .addGap(18, 18, 18)
            .addComponent(messageScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
            .addGap(12, 12, 12))
    );

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );

    // pack gives the frame its preferred size; showNetMessages later adjusts the height starting
    // from these bounds.
    pack();
  }// </editor-fold>//GEN-END:initComponents

  private void hostNameActionPerformed(java.awt.event.ActionEvent evt)
  {//GEN-FIRST:event_hostNameActionPerformed
    // Records the selected or typed host. It is added to the saved 'host' list only if it is not
    // already there, so repeats are not duplicated, and it is always remembered as 'lastHost'.
    Vector<String> list = (Vector<String>)config.get("host", new Vector<String>());
    if (!list.contains(hostName.getSelectedItem()))
      config.add("host", (String) hostName.getSelectedItem());
    config.set("lastHost", (String) hostName.getSelectedItem());
  }//GEN-LAST:event_hostNameActionPerformed

  private void portFocusLost(java.awt.event.FocusEvent evt)//GEN-FIRST:event_portFocusLost
  {//GEN-HEADEREND:event_portFocusLost
    // Stored without validation; an invalid port is reported only when Start parses it.
    config.set("port", port.getText());
  }//GEN-LAST:event_portFocusLost

  private void playerNameFocusLost(java.awt.event.FocusEvent evt)//GEN-FIRST:event_playerNameFocusLost
  {//GEN-HEADEREND:event_playerNameFocusLost
    // Saved on focus loss; the value used in Name lines is read from the field when Start runs.
    config.set("PlayerName", playerName.getText());
  }//GEN-LAST:event_playerNameFocusLost

  /**
   * Callback for a failed server socket. It resets the window to the stopped state, clears the
   * list and drops the connection, then offers to restart.
   */
  public void lostServerSocket(String errorMsg)
  {
    stopToggle.setSelected(true);
    startToggle.setSelected(false);
    playerListModel.clear();
    connection = null;
    Object options[] = {"Restart", "Do not Restart"};
    int rVal = JOptionPane.showOptionDialog(null,
            "A network problem has occurred:\n\n" + errorMsg + "\n\nWould you like to Restart the server?",
            "Network Error",
            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
            null,
            options,
            options[0]);
    // Only Restart (index 0) restarts. Do not Restart, or closing the prompt (-1), leaves the
    // window stopped.
    if (rVal == 0)
    {
      // Both settings are needed here, because startButtonAction returns at once unless Start is
      // selected and connection is null. Passing null is fine since it never reads its event
      // argument.
      stopToggle.setSelected(false);
      startToggle.setSelected(true);
      startButtonAction(null);
    }
  }

  /**
   * Called when a peer stops answering. The connection to it is shut down first. A host then
   * removes that player and tells the others, while a client falls back to the stopped state and
   * asks what to do.
   */
  public void lostHeartBeatTo(Connection c)
  {
    if (c != null)
      c.shutdown();
    if (hostingCheckBox.isSelected())
    {
      // The name comes from the ConnectionData the host attached to this connection when the
      // player's Name line arrived.
      ConnectionData data = (ConnectionData) c.getData();
      // Drop is broadcast only when the name was actually in the list, so a peer that never
      // registered a name causes no message.
      if (playerListModel.removeElement(data.getName()))
        if (c != null)
          connection.sendAll("Drop " + data.getName(), c);
    } else
    {
      stopToggle.setSelected(true);
      startToggle.setSelected(false);
      playerListModel.clear();
      connection = null;
      Object options[] =
      {
        "Reconnect", "Quit"
      };
      int rVal = JOptionPane.showOptionDialog(null,
              "The connection has been lost. Would you like to Reconnect or Quit the program?",
              "Lost Connection",
              JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
              null,
              options,
              options[0]);
      // Quit (index 1) exits the process. Reconnect, or closing the prompt (-1), both fall through
      // to a new start attempt.
      if (rVal == 1)
        System.exit(0);
      // Start is selected before startButtonAction is called, because that method otherwise
      // returns at once.
      stopToggle.setSelected(false);
      startToggle.setSelected(true);
      startButtonAction(null);
    }
  }

  private void stopButtonAction(java.awt.event.ActionEvent evt)//GEN-FIRST:event_stopButtonAction
  {//GEN-HEADEREND:event_stopButtonAction
    // Acts only when Stop ends up selected. It switches off the owner's vote control and test
    // panel and shuts down a running connection.
    if (!stopToggle.isSelected())
      return;
    // Requires setOwner to have been called, since owner is used without a check.
    owner.enableTestPanel(false);
    owner.enableVoteControl(false);
    if (connection != null)
      if (connection.running)
        connection.shutdown();
    // Set to null even if the connection was not running, so the next Start creates a fresh
    // Connection.
    connection = null;
  }//GEN-LAST:event_stopButtonAction

  private void startButtonAction(java.awt.event.ActionEvent evt)//GEN-FIRST:event_startButtonAction
  {//GEN-HEADEREND:event_startButtonAction
    // Does nothing unless Start is selected and no connection exists, so a repeated click cannot
    // open a second connection.
    if (!startToggle.isSelected() || (connection != null))
      return;
    // Clears the log so it shows only this session.
    messageText.setText("");
    if (hostingCheckBox.isSelected())
    {
      // The host gets vote control and the test panel; a client gets neither.
      owner.enableVoteControl(true);
      owner.enableTestPanel(true);
      try
      {
        // The host's Connection takes only the port. parseInt throws NumberFormatException for
        // non-numeric text, which is caught below.
        connection = new Connection(Integer.parseInt(port.getText()));
        // All three handlers and this player's data are attached before start() is called.
        connection.addHandler(owner);
        connection.addHandler(this);
        connection.addHandler(Vote.getActiveVote(owner));
        ConnectionData data = new ConnectionData(playerName.getText(), eMailAddress.getText());
        connection.setData(data);
        // The same connection is published to PenFrame as well as to the static field.
        PenFrame.setConnection(connection);
        connection.start();
        // The host lists itself; clients are added when their Name lines arrive.
        playerListModel.addElement(getPlayerName());
      } catch (NumberFormatException e)
      {
        // Each failure returns the toggles to Stop so the user can try again.
        JOptionPane.showMessageDialog(null, "Port field must contain an integer", "Invalid Port", JOptionPane.ERROR_MESSAGE);
        startToggle.setSelected(false);
        stopToggle.setSelected(true);
        return;
      } catch (Exception e)
      {
        JOptionPane.showMessageDialog(null, e.getMessage(), "Error starting server", JOptionPane.ERROR_MESSAGE);
        startToggle.setSelected(false);
        stopToggle.setSelected(true);
        return;
      }
    } else
    {
      owner.enableVoteControl(false);
      owner.enableTestPanel(false);
      try
      {
        // A client clears its drawing strokes before it joins.
        owner.getPenPanel().clearStrokes();
        // A client connects to the host chosen in the combo box, on the same port field.
        connection = new Connection((String) hostName.getSelectedItem(),
                Integer.parseInt(port.getText()));
        connection.addHandler(owner);
        connection.addHandler(this);
        connection.addHandler(Vote.getActiveVote(owner));
        ConnectionData data = new ConnectionData(playerName.getText(), eMailAddress.getText());
        connection.setData(data);
        PenFrame.setConnection(connection);
        connection.start();
        // give the connection 1 second to connect before finishing this event:
        long time = System.currentTimeMillis() + 1000;
        // Polls every 5 ms, for up to 1000 ms, until the connection's running flag turns true.
        // This blocks the calling thread, which is the event thread when the toggle is clicked.
        while (!connection.running & (System.currentTimeMillis() < time))
          Thread.sleep(5);
        // If the connection is still not running after a second, it is treated as failed: Stop is
        // restored and the connection is discarded.
        if (!connection.running)
        {
          startToggle.setSelected(false);
          stopToggle.setSelected(true);
          JOptionPane.showMessageDialog(null, "Connection Failed to start", "Thread Failure", JOptionPane.ERROR_MESSAGE);
          connection.shutdown();
          connection = null;
        } else
        {
          // Registers with the host, whose ConnectionEvent strips the 'Name ' and 'email '
          // prefixes (5 and 6 characters) and stores the rest.
          connection.send("Name " + getPlayerName());
          connection.send("email " + eMailAddress.getText());
        }
      } catch (NumberFormatException e)
      {
        JOptionPane.showMessageDialog(null, "Port field must contain an integer", "Invalid Port", JOptionPane.ERROR_MESSAGE);
        startToggle.setSelected(false);
        stopToggle.setSelected(true);
        return;
      } catch (Exception e)
      {
        JOptionPane.showMessageDialog(null, e.getMessage(), "Error starting client", JOptionPane.ERROR_MESSAGE);
        startToggle.setSelected(false);
        stopToggle.setSelected(true);
        return;
      }
    }
  }//GEN-LAST:event_startButtonAction

  private void closeButtonAction(java.awt.event.ActionEvent evt)//GEN-FIRST:event_closeButtonAction
  {//GEN-HEADEREND:event_closeButtonAction
    // Only hides the window; the connection and the shared instance stay alive.
    setVisible(false);
  }//GEN-LAST:event_closeButtonAction

  private void hostingToggled(java.awt.event.ActionEvent evt)//GEN-FIRST:event_hostingToggled
  {//GEN-HEADEREND:event_hostingToggled
    // The host field is disabled while hosting, and the choice is saved as 'isHost' for the next
    // construction.
    hostName.setEnabled(!hostingCheckBox.isSelected());
    hostNameLabel.setEnabled(!hostingCheckBox.isSelected());
    config.set("isHost", hostingCheckBox.isSelected());
  }//GEN-LAST:event_hostingToggled

  /**
   * Whether the message pane should be shown; it flips on each click on the background panel.
   */
  boolean showMessageDiagnostics = false;
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.ButtonGroup buttonGroup1;
  private javax.swing.JButton closeButton;
  private javax.swing.JTextField eMailAddress;
  private javax.swing.JComboBox hostName;
  private javax.swing.JLabel hostNameLabel;
  private javax.swing.JCheckBox hostingCheckBox;
  private javax.swing.JButton jButton1;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel4;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JPanel jPanel5;
  private javax.swing.JPanel jPanel6;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JScrollPane messageScrollPane;
  private javax.swing.JTextArea messageText;
  private javax.swing.JList playerList;
  private javax.swing.JTextField playerName;
  private javax.swing.JTextField port;
  private javax.swing.JToggleButton startToggle;
  private javax.swing.JToggleButton stopToggle;
  // End of variables declaration//GEN-END:variables

  private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton1ActionPerformed
  {//GEN-HEADEREND:event_jButton1ActionPerformed
    JOptionPane.showMessageDialog(this, 
            "IxriLio embeds your email address in drawings so that\n"+
            "viewers can easily contact you.  It is also used to\n" +
            "make it simpler to return tests you've submitted.\n\n"+
            "Your privacy is important, and IxriLio does not collect\n"+
            "or share your email address except as stated here.\n",
            "Why does IxriLio want your eMail address?",
            JOptionPane.INFORMATION_MESSAGE);
  }//GEN-LAST:event_jButton1ActionPerformed

  private void jPanel1MouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_jPanel1MouseClicked
  {//GEN-HEADEREND:event_jPanel1MouseClicked
    // The flag flips on every click, but the pane is resized only when the constructor is not in
    // the middle of setup.
    showMessageDiagnostics = !showMessageDiagnostics;
    if (!isUpdating)
      showNetMessages(showMessageDiagnostics);
  }//GEN-LAST:event_jPanel1MouseClicked

  private void eMailAddressFocusLost(java.awt.event.FocusEvent evt)//GEN-FIRST:event_eMailAddressFocusLost
  {//GEN-HEADEREND:event_eMailAddressFocusLost
    // The address is saved on focus loss, and setAddress reads it back the next time the window is
    // displayed.
    config.set("email", eMailAddress.getText());
  }//GEN-LAST:event_eMailAddressFocusLost

  /**
   * @param args the command line arguments
   */
  public static void main(String args[])
  {
    /* Create and display the form */
    java.awt.EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        // The config field initializer reads PenFrame.configuration during construction, so it
        // must exist before the ConnectionDialog below is created.
        if (PenFrame.configuration == null)
          PenFrame.configuration = new Configuration("ixrilio.ini");
        // This standalone window is not stored in theDialog and has no owner set.
        new ConnectionDialog().setVisible(true);
      }
    });
  }

  public String getPlayerName()
  {
    // Current text of the name field, which is what the host lists and what Name and Drop lines
    // carry.
    return playerName.getText();
  }

  /**
   * Returns the current model. A client replaces it when the host's list arrives, so an older
   * reference can go stale.
   */
  public DefaultListModel getPlayerList()  { return playerListModel; }

  @Override
  public void ConnectionEvent(int event, Connection aConnection, Object data)
  {
    String sData = "";
    // The log line's prefix comes from the peer's ConnectionData, taken from data when data is
    // itself a Connection and otherwise from aConnection. With no data on either, the prefix is
    // empty.
    ConnectionData cData = (ConnectionData) aConnection.getData();
    if (data instanceof Connection)
    {
      cData = (ConnectionData) ((Connection) data).getData();
    }
    if (cData != null)
      sData = cData.toString() + "> ";
    String message;
    // The text is built while holding the lock on the shared connection object.
    synchronized(connection)
    {
      // event indexes EventNames, so it must be one of ConnectionHandler's event numbers.
      message = sData + ConnectionHandler.EventNames[event] + ": " 
                 + data.toString();
    }
    // events come from the connections' threads: the message area is read and written on the event thread only,
    // else a thread that writes it and the event thread can each wait for the other's lock
    java.awt.EventQueue.invokeLater(() ->
    {
      // Appends the message on a new line, then keeps only the last 2000 characters once the text
      // passes 3000. For example, 3050 characters become substring(1050, 3050).
      String string = messageText.getText();
      if (string == null)
        string = "";
      if (string.length() > 0)
        string += "\n";
      string += message;
      int l = string.length();
      if (l > 3000)
        string = string.substring(l - 2000, l);
      messageText.setText(string);
      // Scrolls to a one-pixel strip at the bottom edge of the text so the newest line is in view.
      Rectangle r = new Rectangle(0, messageText.getSize().height-1, 10, 1);
      messageText.scrollRectToVisible(r);
    });
    switch (event)
    {
      case ConnectionHandler.SERVER_SHUTDOWN:
        // When the server shuts down, the player list is emptied.
        playerListModel.clear();
        break;
      case ConnectionHandler.LOST_CONNECTION:
        // Locks this dialog while it checks and changes connection and the list.
        synchronized(this)
        {
          if (connection != null)
            if (connection.isServer())
            {
              // The host removes the lost peer's entry and broadcasts a Drop line only if an entry
              // was removed.
              if (playerListModel.removeElement(cData))
              {
                connection.sendAll("Drop " + cData, connection);
              }
            } 
            else
            {
              // A client whose link to the host closes returns to the stopped state. Nulling
              // connection lets Start run again.
              playerListModel.clear();
              startToggle.setSelected(false);
              stopToggle.setSelected(true);
              stopToggle.requestFocus();
              // the Connection has closed itself!  We should clean up here...
              connection = null;
            }

        }
        break;
      case ConnectionHandler.DATA_RECEIVED:
        if (data instanceof String)
        {
          String s = (String) data;
          // Name and email lines are acted on only by the host; a client ignores them.
          if (s.startsWith("Name "))
          {
            if (connection.isServer())
            {
              // clients send their name to the server to be registered in the game
              s = s.substring(5);
              // With 'Name abc', substring(5) leaves 'abc'. That name is listed and stored on the
              // connection's ConnectionData, which is created if missing, and then the whole list
              // is sent out.
              playerListModel.addElement(s);
              cData = (ConnectionData) aConnection.getData();
              if (cData == null)
              {
                cData = new ConnectionData();
                aConnection.setData(cData);
              }
              cData.setName(s);
              connection.sendAll(playerListModel, null);
            }
          } else if (s.startsWith("email "))
          {
            if (connection.isServer())
            {
              // clients send their eMail Address to the server to be registered
              s = s.substring(6);
              // With 'email xyz', substring(6) leaves 'xyz', which is stored on the connection's
              // ConnectionData, created if missing.
              cData = (ConnectionData) aConnection.getData();
              if (cData == null)
              {
                cData = new ConnectionData();
                aConnection.setData(cData);
              }
              cData.setEMailAddress(s);
            }
          } else if (s.startsWith("Drop "))
          {
            // Host and client both act on Drop lines: substring(5) gives the name to remove.
            String name = s.substring(5);
            playerListModel.removeElement(name);
          }
        } 
        else if (data instanceof DefaultListModel)
        {
          // we've just now received the current player list from the server
          playerListModel = (DefaultListModel) data;
          // The received list model replaces the local one and is attached to the JList so the
          // display follows it.
          playerList.setModel(playerListModel);
        }
        break;
      default:
        break;
    }
  }

  void disconnect()
  {
      // With no connection, the method only resets the window to the stopped state and disables
      // the owner's controls. Otherwise it first announces a Drop with this player's name, then
      // shuts the connection down.
      if (connection != null)
      {
        connection.send("Drop " + getPlayerName());
        connection.shutdown();
      }
      // Selecting Stop through the ButtonGroup deselects Start. setSelected fires no action event,
      // so stopButtonAction does not run here.
      stopToggle.setSelected(true);
      owner.enableTestPanel(false);
      owner.enableVoteControl(false);
      connection = null;
  }
}
