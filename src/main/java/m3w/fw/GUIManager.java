/*
 * Builds and runs the launcher's single window: a top bar of command buttons, a scrollable center
 * view whose content is swapped between login, game list, help and a loading panel, and a left
 * column with game details. Button clicks, hovering, clicks and Enter in the user field all arrive
 * at this class's own listener methods, which check users through the framework's user manager and
 * then call showGames or showLogin. showHelp, showLogin and showGames each record themselves in
 * recentPanel so showRecent can rebuild the same view later, and each ends with display to repack
 * and reveal the frame. An auto-logout timer is replaced with a fresh one on opening the game list
 * and on hovering a game, and stopped on the login screen and at game start. Closing shows the
 * loading panel, then a background thread uploads logs when enabled and ends the process.
 */
package m3w.fw;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import m3w.lib.GameResources;

/**
 * Registers itself as action, mouse and key listener on its own components, so every handler tells
 * sources apart by action command or component name.
 */
class GUIManager extends JFrame implements ActionListener, MouseListener, KeyListener {

    private static final Logger logger = Logger.getLogger(GUIManager.class.getName());
    /**
     * Framework singleton fetched in the constructor; it supplies the language texts, the user and
     * game managers and the properties read throughout.
     */
    private Framework FW;

    private Container mainPanel;
    
    private JScrollPane spCenterPane; // megjelenítő elem az éppen aktuális panel számára
    private JPanel pnlUpdate; //frissítés elemei
    private JPanel pnlLogin; // felhasználó azonosítása
    private JTextField tfLoginUser; // felhasználónév
    private JPasswordField pfPassUser; // jelszó
    
    private JPanel pnlGames; // játékok elérése
    private JPanel pnlGameDetails; // segítő elemek
    
    private JLabel lblGameDetailsTitle;
    private JTextPane tpGameDetailsText;
    private JTextPane tpHelpText;
    private JLabel lblLoading;
    
    private JLabel lblMenuTitle;
    private JButton btnShowLogin; // bejelentkezés
    private JButton btnLaunchForum; // fórum
    private JButton btnShowGames; // játékok
    private JButton btnHelp; // súgó
    private JButton btnExit; // kilépés

    /**
     * Null until the first game list or hover; each restart stops the old timer before creating a
     * new one, so at most one timer started here keeps running.
     */
    public TimeoutTimer autoLogout = null;
    
    /**
     * Defaults to login, so calling showRecent before any view has been shown opens the login
     * screen.
     */
    private PanelEnum recentPanel = PanelEnum.login;
    /**
     * Blocks startGameNow from launching a second game, for example on a double click; only
     * showGames clears it.
     */
    private boolean gameStarted = false;
    
    public GUIManager() {
        super("Framework");
        setIconImage(new ImageIcon(getClass().getResource("/m3w/resources/logo.png")).getImage());
        FW = Framework.getFW();
        // FW must be set before init, because init reads language texts for every tooltip.
        init();
    }

    @Override
    public void dispose() {
        // Does not release the frame through super.dispose; the window instead switches to the
        // loading panel with the closingTitle text, and the process ends through System.exit in
        // the task below.
        showUpdate("closingTitle");
        
        // LOGOLÁS
        final Framework framework = FW;
        
        // Runs on its own thread so the event thread stays free to paint the closing screen while
        // the uploads block.
        Runnable exitTask = new Runnable() {

            public void run() {
                // Game logs go up before the end-of-session line is written; the framework log is
                // uploaded after it, so that upload comes after the closing entry has been logged.
                if (framework.upload) {
                    framework.getDataManager().uploadGameLogs();
                }

                logger.log(Level.INFO, "[ End session ]----------------------------------------------------------------");

                if (framework.upload) {
                    framework.getDataManager().uploadFWlog();
                }
                
                // Ends the whole JVM, including any game started from this launcher, whether or
                // not the uploads succeeded in their own calls.
                System.exit(0);
            }
        };
        
        new Thread(exitTask).start();
    }

    private void init() {
        // With DISPOSE_ON_CLOSE the title bar's close button calls the overridden dispose, so it
        // takes the same upload-and-exit path as the exit button.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        mainPanel = getContentPane();
        mainPanel.setLayout(new BorderLayout(0, 0));
        // pack in display sizes the frame from this preferred size, 910 by 600, each time a view
        // is shown.
        mainPanel.setPreferredSize(new Dimension(910, 600));

        // FELSO PANEL ---------------------------
		JPanel pnlNorth = new JPanel();
		pnlNorth.setBackground(new Color(80, 220, 120));
        pnlNorth.setLayout(new BoxLayout(pnlNorth, BoxLayout.X_AXIS));

        btnShowLogin = new GUIIconButton("/m3w/resources/buttons/users.png");
        btnShowLogin.setActionCommand("show login");
        btnShowLogin.addActionListener(this);
        btnShowLogin.setToolTipText(FW.getLanguageManager().texts.get("logoutTooltip"));
        pnlNorth.add(btnShowLogin);
        
        btnLaunchForum = new GUIIconButton("/m3w/resources/buttons/forum.png");
        btnLaunchForum.setActionCommand("launch forum");
        btnLaunchForum.addActionListener(this);
        btnLaunchForum.setToolTipText(FW.getLanguageManager().texts.get("forumTooltip"));
        // Hidden from the start; showLogin and showUpdate hide it again and nothing in this class
        // makes it visible.
        btnLaunchForum.setVisible(false);
        pnlNorth.add(btnLaunchForum);

        btnShowGames = new GUIIconButton("/m3w/resources/buttons/games.png");
        btnShowGames.setActionCommand("show games");
        btnShowGames.addActionListener(this);
        btnShowGames.setToolTipText(FW.getLanguageManager().texts.get("gamesTooltip"));
        pnlNorth.add(btnShowGames);
        
        // A 16-pixel gap separates the games button from the title; the glue added below pushes
        // the help and exit buttons to the right edge.
        pnlNorth.add(Box.createHorizontalStrut(16));
        lblMenuTitle = new JLabel();
        lblMenuTitle.setFont(new Font("Verdana", Font.PLAIN, 24));
        lblMenuTitle.setOpaque(false);
        pnlNorth.add(lblMenuTitle);
        
		pnlNorth.add(Box.createHorizontalGlue());

		btnHelp = GameResources.createHelpButton();
		btnHelp.setActionCommand("show help");
		btnHelp.addActionListener(this);
		btnHelp.setToolTipText(FW.getLanguageManager().texts.get("helpTooltip"));
		pnlNorth.add(btnHelp);
		
        btnExit = GameResources.createExitButton();
        btnExit.setActionCommand("close window");
        btnExit.addActionListener(this);
        btnExit.setToolTipText(FW.getLanguageManager().texts.get("exitTooltip"));
        pnlNorth.add(btnExit);

        mainPanel.add(pnlNorth, BorderLayout.NORTH);

        // KOZEP PANEL ---------------------------
        spCenterPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Both scrollbars are made 32 pixels thick; the zero in the other dimension lets the
        // scroll pane stretch them along their length.
        spCenterPane.getVerticalScrollBar().setPreferredSize(new Dimension(32, 0));
        spCenterPane.getHorizontalScrollBar().setPreferredSize(new Dimension(0, 32));
        spCenterPane.setBackground(new Color(40, 140, 80));
        spCenterPane.setBorder(BorderFactory.createEmptyBorder());
        
        mainPanel.add(spCenterPane, BorderLayout.CENTER);

        // BAL PANEL --------------------------- játékok leírása
        pnlGameDetails = new JPanel();
        pnlGameDetails.setLayout(new BoxLayout(pnlGameDetails, BoxLayout.Y_AXIS));
        // Width is fixed at 200 while the zero height lets BorderLayout stretch the column
        // vertically.
        pnlGameDetails.setPreferredSize(new Dimension(200, 0));
        pnlGameDetails.setBackground(new Color(140, 220, 160));
        pnlGameDetails.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        
        mainPanel.add(pnlGameDetails, BorderLayout.WEST);
        // The title and text are built once here but only added to the column by showGames, which
        // clears and refills it on each call.
        lblGameDetailsTitle = new JLabel();
        lblGameDetailsTitle.setOpaque(false);
        lblGameDetailsTitle.setAlignmentX(LEFT_ALIGNMENT);
        lblGameDetailsTitle.setFont(new Font("Verdana", Font.PLAIN, 20));
        lblGameDetailsTitle.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        
        tpGameDetailsText = new JTextPane();
        tpGameDetailsText.setOpaque(false);
        tpGameDetailsText.setEditable(false);
        tpGameDetailsText.setAlignmentX(LEFT_ALIGNMENT);
        tpGameDetailsText.setFont(new Font("Verdana", Font.PLAIN, 16));
        tpGameDetailsText.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // KÖZÉPSŐ PANEL Kezdő állapot --------------------------- játéklista
        pnlGames = new JPanel(new CustomLayout(0, 4, 4));
        pnlGames.setBackground(new Color(40, 140, 80));
        
        // BEJELENTKEZÉS --------------------- tekintse meg a felhasználó azonosítás kezdő menüjét

        // felhasználónév
        tfLoginUser = new JTextField();
        tfLoginUser.setFont(new Font("Verdana", Font.BOLD, 16));
        tfLoginUser.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        tfLoginUser.setPreferredSize(new Dimension(256, 32));
        tfLoginUser.setMaximumSize(new Dimension(256, 32));
        tfLoginUser.setMinimumSize(new Dimension(256, 32));
        tfLoginUser.setAlignmentX(LEFT_ALIGNMENT);
        // The mouse and key listeners plus the name "loginUser" are how mouseEntered, mouseClicked
        // and keyPressed recognize this field.
        tfLoginUser.addMouseListener(this);
        tfLoginUser.setName("loginUser");
        tfLoginUser.addKeyListener(this);
        // Starts disabled and later shows a prompt text; the first click or first press of the
        // login button clears it and enables typing.
        tfLoginUser.setEnabled(false);
        
        // jelszó
        pfPassUser = new JPasswordField();
        pfPassUser.setFont(new Font("Verdana", Font.BOLD, 16));
        pfPassUser.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        pfPassUser.setPreferredSize(new Dimension(256, 32));
        pfPassUser.setMaximumSize(new Dimension(256, 32));
        pfPassUser.setMinimumSize(new Dimension(256, 32));
        pfPassUser.setAlignmentX(LEFT_ALIGNMENT);

        // The password field stays hidden, yet every login path still passes its contents to
        // validateUser.
        pfPassUser.setVisible(false);
        
        // bejelentkezés gomb
        JButton btnLogin = new GUIIconButton("/m3w/resources/buttons/login.png");
        btnLogin.setToolTipText(FW.getLanguageManager().texts.get("loginTooltip"));
        btnLogin.setActionCommand("login user");
        btnLogin.addActionListener(this);

        // azonosítás panel
        pnlLogin = new JPanel(new GridBagLayout());
        pnlLogin.setBackground(new Color(40, 140, 80));

        pnlLogin.setBorder(BorderFactory.createEmptyBorder(32, 0, 32, 0));
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(4, 4, 4, 4);

		// Grid layout: user field at column 1 row 0, password at column 1 row 1, login button at
		// column 2 spanning both rows; column 0 is left empty.
		c.gridx = 1;
		c.gridy = 0;
		pnlLogin.add(tfLoginUser, c);
		c.gridx = 1;
		c.gridy = 1;
		pnlLogin.add(pfPassUser, c);

		c.gridx = 2;
		c.gridy = 0;
		// gridheight is set only after the two fields are added; GridBagLayout copies the
		// constraints on each add, so the earlier fields keep height 1.
		c.gridheight = 2;		
		pnlLogin.add(btnLogin, c);

		//--- tpHelpText ---
		{
			tpHelpText = new JTextPane();
			tpHelpText.setBackground(new Color(40, 140, 80));
			tpHelpText.setEditable(false);
			tpHelpText.setFont(new Font("Verdana", Font.PLAIN, 18));
			
			tpHelpText.setBorder(BorderFactory.createEmptyBorder(32, 32, 32, 32));
		}
        
		//--- pnlUpdate ---
		{
			pnlUpdate = new JPanel(new FlowLayout(FlowLayout.CENTER));

            // loader
            ImageIcon icon = new ImageIcon(getClass().getResource("/m3w/resources/loading/loading.gif"));
            // The animated spinner, shown by showUpdate and hidden by updateFinished.
            lblLoading = new JLabel(icon, JLabel.CENTER);
            
            lblLoading.setAlignmentX(CENTER_ALIGNMENT);
            lblLoading.setAlignmentY(CENTER_ALIGNMENT);
            lblLoading.setPreferredSize(new Dimension(400, 400));
            
            pnlUpdate.add(lblLoading);
			pnlUpdate.setBackground(new Color(40, 140, 80));
		}
	}

    /**
     * Shared ending of every show method: it restores the frame if it was minimized, revalidates
     * and packs to the preferred size, then reveals it.
     */
    public void display() {
        setState(JFrame.NORMAL);
        repaint();
        
        pnlGameDetails.repaint();
        spCenterPane.repaint();
        
        validate();
        pack();

        // The first reveal is posted to the event queue with invokeLater; an already visible frame
        // is only brought to the front.
        if (!this.isVisible()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    GUIManager.this.setVisible(true);
                }
            });
        } else {
            this.toFront();
        }
    }

    public void showHelp() {
        // Recorded so showRecent can reopen the help view.
        recentPanel = PanelEnum.help;
        
        // panelek állapotának beállítása
        pnlGameDetails.setVisible(false);
        lblMenuTitle.setText("S\u00fag\u00f3");

        tpHelpText.setText("Itt lesz a le\u00edr\u00e1s, ha sz\u00fcks\u00e9ges.");

        // panel aktiválása
        tpHelpText.setForeground(Color.white);
        // Swapping the viewport's view replaces whichever panel was shown before.
        spCenterPane.setViewportView(tpHelpText);
        
        display();
    }

    /**
     * Logs the user out: stops the timer, restores the navigation buttons hidden by showUpdate,
     * resets the current user to guest and rebuilds the welcome view.
     */
    public void showLogin() {
        recentPanel = PanelEnum.login;
        
        // adatvédelmi időzítő leállítása
        if (autoLogout != null) {
            autoLogout.stop();
        }

        // This is the only method in the class that makes these buttons visible again after
        // showUpdate hid them.
        btnShowLogin.setVisible(true);
        btnShowGames.setVisible(true);
        btnLaunchForum.setVisible(false);
        btnExit.setVisible(true);

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Every arrival at the login screen, including through showRecent, drops the signed-in
        // user back to guest.
        FW.getUserManager().setGuestUser();

        // panelek állapotának beállítása
        pnlGameDetails.setVisible(false);
        // Puts the user field back into its disabled prompt state, so the next click or login
        // press clears it.
        tfLoginUser.setEnabled(false);
        lblMenuTitle.setText(FW.getLanguageManager().texts.get("loginText"));
        tfLoginUser.setText(FW.getLanguageManager().texts.get("userIDText"));

        JPanel welcomeContainer = new JPanel(new BorderLayout());
        welcomeContainer.setBackground(new Color(40, 140, 80));
        
        // listázza a legfrissebb felhasználók nevét a beállítások szerint
        if (FW.getProperty("groupMode").equals("false")) {
            JPanel cachedUsersContainer = new JPanel(new CustomLayout(0, 4, 4));
            cachedUsersContainer.setBackground(new Color(40, 140, 80));
            String[] names = FW.getUserManager().getCachedUsers();

            // Each cached name becomes a button whose component name carries the user name, which
            // the loginCachedUser branch reads back.
            for (int i = 0; i < names.length; i++) {
                JButton b = new GUIButton(names[i]);
                b.setPreferredSize(new Dimension(200, 64));
                b.setName(names[i]);
                b.setActionCommand("loginCachedUser");
                b.addActionListener(this);
                cachedUsersContainer.add(b);
            }
            
            welcomeContainer.add(cachedUsersContainer, BorderLayout.CENTER);
        }
        
        // pnlLogin is reused; adding it to this new container takes it out of the container built
        // by the previous call.
        welcomeContainer.add(pnlLogin, BorderLayout.NORTH);
        spCenterPane.setViewportView(welcomeContainer);
        
        // panel aktiválása
        display();
    }

    /**
     * Clears gameStarted, restarts the auto-logout timer, then rebuilds both the details column
     * and the game list from the game manager.
     */
    public void showGames() {
        recentPanel = PanelEnum.games;
        gameStarted = false;

        // adatvédelmi időzítő indítása
        if (autoLogout != null) {
            autoLogout.stop();
        }

        autoLogout = new TimeoutTimer(FW);
        autoLogout.start();

        // panelek állapotának beállítása
        lblMenuTitle.setText(FW.getLanguageManager().texts.get("signedInAs") + " " + FW.getUserManager().currentUserName);

        // The column is emptied and refilled so repeated calls do not stack duplicate titles and
        // separators.
        pnlGameDetails.removeAll();
        lblGameDetailsTitle.setText(FW.getLanguageManager().texts.get("chooseGameTitleText"));
        tpGameDetailsText.setText(FW.getLanguageManager().texts.get("chooseGameDescText"));
        pnlGameDetails.add(lblGameDetailsTitle);
        JSeparator js = new JSeparator(JSeparator.HORIZONTAL);
        js.setMaximumSize(new Dimension(600, 12));
        pnlGameDetails.add(js);
        pnlGameDetails.add(tpGameDetailsText);
        pnlGameDetails.setVisible(true);

        // játékok listázása
        pnlGames.removeAll();
        Collection<GameManager.GameData> gd = FW.getGameManager().listGames();

        // With no games, the center shows an empty list while the details column shows the update
        // texts instead of the choose-game prompt.
        if (gd.size() > 0) {

            for (GameManager.GameData g : gd) {
                JPanel p = new JPanel(new GridBagLayout());
                p.setBackground(new Color(180, 220, 180));
                GridBagConstraints c = new GridBagConstraints();
                c.fill = GridBagConstraints.BOTH;
                c.anchor = GridBagConstraints.CENTER;
                c.insets = new Insets(4, 4, 4, 4);
                
                // Each game icon is scaled to 64 by 64 pixels before it is put on the button.
                ImageIcon icon = new ImageIcon(g.icon.getImage().getScaledInstance(64, 64, Image.SCALE_SMOOTH));
                JButton b = new GUIButton(g.displayName, icon);
                b.setMaximumSize(new Dimension(340, 64));
                b.setPreferredSize(new Dimension(340, 64));
                // The game's file name is stored as the component name; the start game branch and
                // mouseEntered both read it back from here.
                b.setName(g.fileName);
                b.setActionCommand("start game");
                b.addActionListener(this);
                // The mouse listener drives the hover details in mouseEntered and mouseExited.
                b.addMouseListener(this);
                
                // Inside each game tile the button sits in row 0 and its wrapped short description
                // in row 1.
                c.gridx = 0;
                c.gridy = 0;
                p.add(b, c);

                // leírás
                JTextArea tp = new JTextArea(g.shortDescription);
                tp.setFont(new Font("Verdana", Font.PLAIN, 18));
                tp.setOpaque(false);
                tp.setEditable(false);
                tp.setLineWrap(true);
                tp.setWrapStyleWord(true);
                c.gridx = 0;
                c.gridy = 1;
                p.add(tp, c);
                
                pnlGames.add(p);
            }
        } 
        // ha nincsenek játékok hozzáadva
        else {
            lblGameDetailsTitle.setText(FW.getLanguageManager().texts.get("updateTitleText"));
            tpGameDetailsText.setText(FW.getLanguageManager().texts.get("updateDescText"));
        }
        
        spCenterPane.setViewportView(pnlGames);
        
        
        display();
    }

    // EVENTHANDLER
    
    public void mouseEntered(MouseEvent e) {
        // Among the components given this listener here, every one except the login field is a
        // game button, which is why the source is then cast to JButton.
        if (!((JComponent) e.getSource()).getName().equals("loginUser")) {
            if (autoLogout != null) {
                autoLogout.stop();
            }
            // Hovering a game counts as activity: the old timer is stopped and a fresh one
            // started.
            autoLogout = new TimeoutTimer(FW);
            autoLogout.start();

            String gameName = ((JButton) e.getSource()).getName();
            // Looks the game up by the file name stored on the button and shows its long
            // description in the details column.
            GameManager.GameData gd = FW.getGameManager().getGameData(gameName);
            lblGameDetailsTitle.setText(gd.displayName);
            tpGameDetailsText.setText(gd.longDescription);
        }
    }

    public void mouseExited(MouseEvent e) {
        // Leaving a hovered component restores the choose-game prompt texts in the details column.
        if (!((JComponent) e.getSource()).getName().equals("newUserField")) {
            lblGameDetailsTitle.setText(FW.getLanguageManager().texts.get("chooseGameTitleText"));
            tpGameDetailsText.setText(FW.getLanguageManager().texts.get("chooseGameDescText"));
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
        // Only the first click on the disabled user field does anything: it clears the prompt,
        // focuses and enables the field; later clicks find it enabled and pass through.
        JComponent field = (JComponent) e.getSource();
        if (field.getName().equals("loginUser") && !field.isEnabled()) {
            tfLoginUser.setText("");
            tfLoginUser.requestFocus();
            field.setEnabled(true);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Dispatches on the action command strings assigned to the buttons in init, showLogin and
        // showGames.
        String cmd = e.getActionCommand();

        if ((cmd.equals("show help"))) {
            showHelp();
        } else if ((cmd.equals("close window"))) {
            // Goes through the overridden dispose, so this ends the process after the log uploads.
            dispose();
        } else if ((cmd.equals("show login"))) { // amikor visszalép a speciális menüből a felhasználó azonosítás menüjébe
            logger.log(Level.FINE, "User logged out: \"{0}\"", FW.getUserManager().currentUserName);
            FW.getUserManager().setGuestUser();
            showLogin();
        } else if ((cmd.equals("show games"))) {
            // The guest ID asks for confirmation before games open. Declining returns to the login
            // screen.
            if (FW.getUserManager().currentUserId.equals(UserManager.GUEST_ID)) {
                // The dialog is modal, so the branch waits for the answer before switching views.
                int option = JOptionPane.showConfirmDialog(this, FW.getLanguageManager().texts.get("guestModeQuestText"), FW.getLanguageManager().texts.get("guestModeQuestTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                // Only an explicit yes opens the games; no, or closing the dialog, falls back to
                // the login screen.
                if (option == JOptionPane.YES_OPTION) {
                    FW.getUserManager().setGuestUser();
                    showGames();
                    logger.log(Level.FINE, "User logged in: \"{0}\"", FW.getUserManager().currentUserName);
                } else {
                    showLogin();
                }
            } else {
                showGames();
            }
        } // rendes felhasználó azonosítás
        else if ((cmd.equals("login user"))) {
            // With the field still disabled, the first press behaves like a click on it; only a
            // press with the field enabled checks the typed name.
            if (tfLoginUser.isEnabled()) {
                String name = tfLoginUser.getText();
                boolean valid = validateUser(name, pfPassUser.getPassword());

                if (valid) {
                    FW.getUserManager().setCurrentUser(name);
                    // The name is remembered only under the same groupMode "false" test that
                    // decides whether showLogin lists cached users.
                    if (FW.getProperty("groupMode").equals("false")) {
                        FW.getUserManager().cacheUser(name);
                    }

                    showGames();
                    logger.log(Level.FINE, "User logged in: \"{0}\"", FW.getUserManager().currentUserName);
                } else {
                    showLogin();
                }
            } else {
                tfLoginUser.setEnabled(true);
                tfLoginUser.setText("");
                tfLoginUser.requestFocus();
            }
        } // megnézi a meglévő név érvényességét
        else if ((cmd.equals("loginCachedUser"))) {
            // The user name comes from the button's component name set in showLogin; cached users
            // are not cached again here.
            String name = ((JButton) e.getSource()).getName();
            boolean valid = validateUser(name, pfPassUser.getPassword());

            if (valid) {
                FW.getUserManager().setCurrentUser(name);
                showGames();
                logger.log(Level.FINE, "User logged in: \"{0}\"", FW.getUserManager().currentUserName);
            } else {
                showLogin();
            }
        } // elindul a játék
        else if ((cmd.equals("start game"))) {
            String gameFileName = ((JButton) e.getSource()).getName();
            // The game file name stored on the button in showGames is handed to startGameNow.
            startGameNow(gameFileName);
        } else if ((cmd.equals("launch forum"))) {
            String url = "http://www.game-portal.example/forum";

            try {
                // An IOException from the desktop browser call is logged as a warning and the
                // launcher stays on its current view.
                Desktop.getDesktop().browse(URI.create(url));
            } catch (IOException ex) {
                logger.log(Level.WARNING, "Failed to launch forum!", ex);
            }
        }
    }

    /**
     * Validates a given, ID-password pair. Manages the messages for the user.
     *
     * @param userID the user's ID
     * @param pass the user's password
     * @return whether the pair is valid
     */
    private boolean validateUser(String userID, char[] pass) {
        // Both outcomes show a modal dialog before returning, so callers switch views only after
        // the user dismisses it; a valid name such as Anna yields the welcome text followed by "
        // Anna!".
        boolean valid = FW.getUserManager().validateUser(userID, pass);

        if (!valid) {
            JOptionPane.showMessageDialog(this, FW.getLanguageManager().texts.get("wrongPlayerWarnText"), FW.getLanguageManager().texts.get("wrongPlayerWarnTitle"), JOptionPane.ERROR_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, FW.getLanguageManager().texts.get("welcomeText") + " " + userID + "!", FW.getLanguageManager().texts.get("welcomeTitle"), JOptionPane.INFORMATION_MESSAGE);
        }

        return valid;
    }

    /**
     * The argument is a key into the language texts, not the text shown.
     */
    public void showUpdate(String message) {
        lblMenuTitle.setText(FW.getLanguageManager().texts.get(message));
        pnlGameDetails.setVisible(false);
        lblLoading.setVisible(true);
        // recentPanel is left unchanged, so showRecent afterwards returns to the view that was
        // open before the loading screen.
        spCenterPane.setViewportView(pnlUpdate);

        // Login, games, forum and exit buttons are hidden during updates; the help button stays
        // visible.
        btnShowLogin.setVisible(false);
        btnShowGames.setVisible(false);
        btnLaunchForum.setVisible(false);
        btnExit.setVisible(false);
        
        display();
    }

    public void updateFinished() {
        // Only the spinner is hidden; the loading panel and hidden buttons stay until another show
        // method replaces them.
        lblLoading.setVisible(false);
    }

    public void startGameNow(String gameFileName) {
        // A second call before showGames clears the flag does nothing.
        if (!gameStarted) {
            if (autoLogout != null) {
                autoLogout.stop();
            }
            // The launcher hides and the auto-logout timer stops while the game runs.
            setVisible(false);

            // Logs the part before the first dot, so "puzzle.jar" is logged as "puzzle".
            logger.log(Level.FINE, "Starting game file: \"{0}\"", gameFileName.split("\\.")[0]);

            FW.startGame(gameFileName);
            
            // Set only after startGame returns; showGames is the only place that clears it.
            gameStarted = true;
        }
    }

    /**
     * Rebuilds the recorded view by calling its show method again, with its side effects: games
     * restarts the timer, login resets the user to guest.
     */
    public void showRecent() {
        switch (recentPanel) {
            case help:
                showHelp();
                logger.log(Level.FINE, "Showing help.");
                break;
            case games:
                showGames();
                logger.log(Level.FINE, "Showing games.");
                break;
            case login:
                showLogin();
                logger.log(Level.FINE, "Showing login.");
                break;
            default:
                logger.log(Level.FINE, "Recent panel unset for some reason...");
                break;
        }
    }

    // KEYHANDLER
    @Override
    public void keyPressed(KeyEvent ke) {
        // Enter in the user field runs the same checks as the login button with an enabled field,
        // but without checking that the field is enabled.
        if (((JComponent) ke.getSource()).getName().equals("loginUser") && ke.getKeyCode() == KeyEvent.VK_ENTER) {
            String name = tfLoginUser.getText();
            boolean valid = validateUser(name, pfPassUser.getPassword());
            if (valid) {
                FW.getUserManager().setCurrentUser(name);
                // Caches the name under the same groupMode rule as the login button branch.
                if (FW.getProperty("groupMode").equals("false")) {
                    FW.getUserManager().cacheUser(name);
                }
                showGames();
                logger.log(Level.FINE, "User logged in: \"{0}\"", FW.getUserManager().currentUserName);
            } else {
                showLogin();
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent ke) {
    }

    @Override
    public void keyTyped(KeyEvent ke) {
    }

    /**
     * The three views showRecent can reopen; showUpdate's loading screen is not one of them.
     */
    private enum PanelEnum {
        login, games, help
    }
    
}
