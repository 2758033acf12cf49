/*
 * Modal Swing dialog that shows content to be signed, takes an e-signature password, waits for a
 * smart card terminal and then signs either a string, a string with attributes, or a file. A
 * caller picks a showForm… or getSingingString method, which stores the mode in willSign and the
 * input in contentToBeSigned or fileToBeSigned. It then calls initFormState, which restores the
 * remembered password and starts findSmartCard's background polling. When the dialog is modal,
 * setVisible blocks until the sign button's worker thread runs saveOrRemovePassword and
 * startSigning, whose dispose on success lets the method return contentSigned or fileSigned. The
 * closed flag is shared between the window-closing handler and the polling thread.
 */
package com.valromex.proxy;

import com.valromex.proxy.common.Common;
import com.valromex.proxy.signer.SignTask;
import com.valromex.proxy.signer.SmartCardTask;
import com.valromex.proxy.signer.bean.CertificateWrapper;
import com.valromex.proxy.signer.bean.SmartCardManager;
import com.valromex.proxy.signer.misc.Config;
import com.ezware.dialog.task.TaskDialogs;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import javax.swing.UIManager;

import org.apache.commons.io.FileUtils;
import org.slf4j.LoggerFactory;

public class MainForm extends javax.swing.JDialog
{
  private static final org.slf4j.Logger log=LoggerFactory.getLogger(MainForm.class);
  
  //internal states
  private String willSign="string";
  private File fileToBeSigned;
  /**
   * Output of file mode: a temp zip holding the signature and the original file; it stays null
   * until a file signing succeeds.
   */
  private File fileSigned;
  private String contentToBeSigned=null;
  /**
   * Output of both string modes; it is assigned only when startSigning gets through its signing
   * call.
   */
  private byte[] contentSigned=null;
  
  /**
   * Fetched again at the start of each startSigning; in string mode a null token selects plain
   * doSign and a non-null one selects doSignWithToken.
   */
  private String tokenToAddSignature=null;
  
  /**
   * Set by formWindowClosing so the polling loop in findSmartCard stops at its next check; the
   * polling thread sets it back to false when it starts.
   */
  private boolean closed=false;
  /**
   * First certificate on the card; it is assigned before the signing call, so it is set even when
   * signing then throws.
   */
  public CertificateWrapper lastSignedCertificate;
  
  Image getIcon()
  {
    // Loaded through the class loader, so the name has no leading slash; the refresh icon uses
    // Class.getResource with a leading slash, and both resolve from the classpath root.
    return Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("icon.png"));
  }
  public MainForm()
  {    
    // Builds the widgets only; initFormState, which each show method calls, must run before
    // display to load the saved password and start the card search.
    initComponents();
  }

  public boolean isPasswordRemembered()
  {
    return checkboxRemember.isSelected();
  }

  public String getRememberedPassword()
  {
    // Returns whatever is typed in the field, whether or not the remember box is ticked.
    return new String(passwordField.getPassword());
  }
  public String getPortalTuru()
  {
    // Fixed label text set in initComponents; startSigning passes it to the token request.
    return portalTuru.getText();
  }
  /**
   * Builds the widgets and GroupLayout trees, then wires the window close, sign button and refresh
   * icon to their handlers; pack() at the end sizes the dialog from preferred sizes, and resizing
   * stays off.
   */
  private void initComponents() {

        panelTop = new javax.swing.JPanel();
        labelCaption = new javax.swing.JLabel();
        labelDescription = new javax.swing.JLabel();
        labelPass = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();
        checkboxRemember = new javax.swing.JCheckBox();
        buttonSign = new javax.swing.JButton();
        panelContent = new javax.swing.JPanel();
        labelContentCaption = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        textareaContent = new javax.swing.JTextArea();
        portalTuru = new javax.swing.JLabel();
        labelSmartCardSelection = new javax.swing.JLabel();
        labelRefresh = new javax.swing.JLabel();

        setTitle("İmza Uygulaması");
        setAlwaysOnTop(true);
        setLocationByPlatform(true);
        setName("MainFrame");
        setResizable(false);
        // Closing routes through formWindowClosing so the polling thread learns of it before the
        // dialog is disposed.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        panelTop.setBackground(new java.awt.Color(255, 255, 255));
        panelTop.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(153, 153, 153)));

        labelCaption.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        labelCaption.setForeground(new java.awt.Color(51, 51, 51));
        labelCaption.setText("E-İmza Şifresi");

        labelDescription.setForeground(new java.awt.Color(51, 51, 51));
        labelDescription.setText("E-İmza şifrenizi girip ardından \"İmzala\" butonuna basın.");

        javax.swing.GroupLayout panelTopLayout = new javax.swing.GroupLayout(panelTop);
        panelTop.setLayout(panelTopLayout);
        panelTopLayout.setHorizontalGroup(
            panelTopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelTopLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelTopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(labelCaption)
                    .addComponent(labelDescription))
                .addContainerGap(261, Short.MAX_VALUE))
        );
        panelTopLayout.setVerticalGroup(
            panelTopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelTopLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(labelCaption)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(labelDescription)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        labelPass.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        labelPass.setForeground(new java.awt.Color(51, 51, 51));
        labelPass.setText("Şifre");

        checkboxRemember.setText("Bu bilgisayarda kaydet");
        checkboxRemember.setMargin(new java.awt.Insets(2, 9, 2, 2));

        buttonSign.setText("İmzala");
        buttonSign.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonSignActionPerformed(evt);
            }
        });

        panelContent.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(153, 153, 153)));

        labelContentCaption.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        labelContentCaption.setForeground(new java.awt.Color(51, 51, 51));
        labelContentCaption.setText("İmzalanan İçerik:");

        // Display only; the signed input comes from the fields set by the show methods, not from
        // this area.
        textareaContent.setEditable(false);
        textareaContent.setColumns(20);
        textareaContent.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        textareaContent.setRows(5);
        jScrollPane1.setViewportView(textareaContent);

        portalTuru.setText("Avukat Portal");


        javax.swing.GroupLayout panelContentLayout = new javax.swing.GroupLayout(panelContent);
        panelContent.setLayout(panelContentLayout);
        panelContentLayout.setHorizontalGroup(
            panelContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelContentLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelContentLayout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 514, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(panelContentLayout.createSequentialGroup()
                        .addComponent(labelContentCaption)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(portalTuru)
                        .addGap(25, 25, 25))))
        );
        panelContentLayout.setVerticalGroup(
            panelContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelContentLayout.createSequentialGroup()
                .addGroup(panelContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelContentLayout.createSequentialGroup()
                        .addGap(19, 19, 19)
                        .addComponent(labelContentCaption))
                    .addGroup(panelContentLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(portalTuru)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
                .addContainerGap())
        );

        labelSmartCardSelection.setForeground(new java.awt.Color(51, 51, 51));
        labelSmartCardSelection.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // Placeholder text; setLabelSmartCart replaces it as soon as a search starts.
        labelSmartCardSelection.setText("<html><strong>Akıllı Kart: </strong> Otomatik");
        labelSmartCardSelection.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        labelSmartCardSelection.setName(""); // NOI18N

        labelRefresh.setIcon(new javax.swing.ImageIcon(getClass().getResource("/refresh.png"))); // NOI18N
        labelRefresh.setToolTipText("Yeniden Dene");
        labelRefresh.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // Hover nudges the icon by one pixel and moving away puts it back; a click restarts the
        // card search.
        labelRefresh.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labelRefreshMouseClicked(evt);
            }
            @Override
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                labelRefreshMouseEntered(evt);
            }
            @Override
            public void mouseExited(java.awt.event.MouseEvent evt) {
                labelRefreshMouseExited(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(panelTop, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(panelContent, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(labelSmartCardSelection)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(labelRefresh, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(22, 22, 22))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(labelPass)
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(checkboxRemember, javax.swing.GroupLayout.PREFERRED_SIZE, 158, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(passwordField, javax.swing.GroupLayout.PREFERRED_SIZE, 133, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(buttonSign, javax.swing.GroupLayout.PREFERRED_SIZE, 133, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(panelTop, javax.swing.GroupLayout.PREFERRED_SIZE, 56, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelContent, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(labelRefresh, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(25, 25, 25))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(passwordField, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(buttonSign, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(labelPass))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(checkboxRemember)
                        .addGap(20, 20, 20)
                        .addComponent(labelSmartCardSelection, javax.swing.GroupLayout.PREFERRED_SIZE, 38, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())))
        );

        // Without pack the dialog would have no size, because the layouts only give preferred
        // sizes.
        pack();
    }

  /**
   * Signing runs on a new thread so the event dispatch thread can keep painting while the card
   * works; the button is disabled first so a second click cannot start a parallel signing.
   */
  private void buttonSignActionPerformed(java.awt.event.ActionEvent evt) {
      buttonSign.setEnabled(false);
      
      Thread th=new Thread(new Runnable() {

        public void run() {
          log.debug("Running signing operation....");
          try {
            //save or remove password
            saveOrRemovePassword();
            
            //and sign
            startSigning();
          } catch (Exception ex) {
            log.error("EX",ex);
          }finally
          {
            // Re-enabled whatever the outcome, including after an exception in the password save.
            buttonSign.setEnabled(true);
          }
        }
      });
      th.start();
  }
  private void formWindowClosing(java.awt.event.WindowEvent evt) {
    // Makes the polling loop exit; dispose then ends a modal setVisible, so the show method
    // returns the current result, which is null if nothing was signed on this instance.
    this.closed=true; 
    log.debug("WINDOW CLOSEDDDDDDDDDDDDDDDDDdd");
    dispose();
  }                              

  private void labelRefreshMouseExited(java.awt.event.MouseEvent evt) {                                         
    // Reverses the one-pixel shift made on mouse entry; the two handlers must stay paired or the
    // icon drifts.
    labelRefresh.setLocation(labelRefresh.getLocation().x-1, labelRefresh.getLocation().y-1);
  }                                        

  private void labelRefreshMouseEntered(java.awt.event.MouseEvent evt) {                                          
    labelRefresh.setLocation(labelRefresh.getLocation().x+1, labelRefresh.getLocation().y+1);
  }                                         

  private void labelRefreshMouseClicked(java.awt.event.MouseEvent evt) {                                          
    // Starts a fresh polling thread; the sign button stays disabled until that thread finds a
    // terminal.
    findSmartCard();
  }     
  
  //--------------------------   SAVING PASSWORD STUFF --------------------------
  
  private static File getConfigFilePath()
  {
    // Resolves to user.home/valromex/proxy; for example, a home of /home/a gives
    // /home/a/valromex/proxy.
    return new File(System.getProperty("user.home")+File.separator+"valromex"+File.separator+"proxy");
  }  
  
  /**
   * Always rewrites config.prop: when the box is ticked it stores remember=true and the typed
   * password, otherwise remember=false and an empty password, which erases any saved one.
   */
  private void saveOrRemovePassword() throws FileNotFoundException, IOException
  {
    Boolean remember=checkboxRemember.isSelected();
    String passwd=remember? new String(passwordField.getPassword()):"";
    
    File dir=getConfigFilePath();
    //create if not exists
    if(!dir.exists())
    {
      // The result of mkdirs is ignored; if the directory still does not exist, the
      // FileOutputStream below throws FileNotFoundException.
      dir.mkdirs();
    }
    File conf=new File(dir,"config.prop");
    // Opening the stream creates or truncates the file, so it exists before its permissions are
    // changed below.
    OutputStream out=new FileOutputStream(conf);
    try
    {
      // the password is readable by the user alone
      conf.setReadable(false, false);
      conf.setReadable(true, true);
      conf.setWritable(false, false);
      conf.setWritable(true, true);
      Properties prop=new Properties();
      prop.setProperty("remember", remember.toString());
      prop.setProperty("passwd", passwd);
      
      // A null comment still leaves Properties.store writing its timestamp header line before the
      // two keys.
      prop.store(out, null);
    }
    finally
    {
      out.close();
    }
  }
  
  //------------------------------------------------------------
  
  public boolean rememberUser=false;
  
  /**
   * Resets the checkbox, password and rememberUser, then applies config.prop when it exists, and
   * finally starts the card search. The file must contain a remember key: without it getProperty
   * returns null, equalsIgnoreCase throws NullPointerException, and findSmartCard is never
   * reached.
   */
  public void initFormState() throws FileNotFoundException, IOException
  {
    checkboxRemember.setSelected(false);
    passwordField.setText("");
    rememberUser=false;
    
    //read configuration
    File conf=new File(getConfigFilePath(),"config.prop");
    if(conf.exists())
    {
      Properties prop=new Properties();
      InputStream is=new FileInputStream(conf);
      try
      {
        prop.load(is);
        
        String remember=prop.getProperty("remember");
        String passwd=prop.getProperty("passwd");
        
        // Any value other than "true" in any letter case leaves the form in its reset state.
        if(remember.equalsIgnoreCase("true"))
        {
          checkboxRemember.setSelected(true);
          passwordField.setText(passwd);
          
          rememberUser=true;
        }
      }
      finally
      {
        is.close();
      }
    }
    
    // Started last, so the sign button stays disabled until a terminal is found.
    findSmartCard();
  }
  /**
   * Updates the label on the calling thread, then polls on a new thread. Each pass sleeps 500 ms
   * and asks for a terminal. A null answer shows a waiting message and sleeps 5000 ms more, while
   * a name is shown and ends the loop. For example, a card that appears on the third pass takes
   * about 0.5+5+0.5+5+0.5 = 11.5 s plus the time spent in askForTerminal.
   */
  public void findSmartCard()
  {
    setLabelSmartCart("Aranıyor",false);
    revalidate();
    repaint();
    
    Thread smartCardThread=new Thread(new Runnable() {

        public void run() {
          
          // Reset so that a search started after an earlier close still runs its loop.
          closed=false;
          labelRefresh.setEnabled(false);
          buttonSign.setEnabled(false);
          
          try
          { 
            
             setLabelSmartCart("Akıllı kartlar aranıyor...",false);
            
             //init smart card services
              SmartCardManager scm=SmartCardManager.INSTANCE;
              // A failure here skips the loop and lands in the outer catch, leaving the sign
              // button disabled.
              scm.initialize();
              
              //montior card signs
              SmartCardTask sct=new SmartCardTask();
              
              String appendToStatus = "";
              
              // Leaving the loop because the window closed also reaches the line that re-enables
              // the sign button.
              while(!closed)
              {
                try
                {
                  //lookup smart card
                  setLabelSmartCart("Akıllı kartlar aranıyor...",false);
                  // An interrupt during this sleep throws InterruptedException, which the inner
                  // catch shows in red before looping again.
                  Thread.currentThread().sleep(500); 
                  
                  String smartCardTerminal=sct.askForTerminal();
                  
                  if(smartCardTerminal==null)
                  {
                    setLabelSmartCart("Bulunamadı, 5 sn bekleniyor...",false);
                    
                    Thread.currentThread().sleep(5000);
                    continue;
                  }
                  appendToStatus=smartCardTerminal;
                  
                  setLabelSmartCart(appendToStatus,false);
                  break;
                }
                catch(Exception ex)
                {
                  setLabelSmartCart(ex.getMessage(),true);
                  // Retries after the next 500 ms sleep, with the error left showing until that
                  // pass replaces the text.
                  continue;
                }
              }
            
            buttonSign.setEnabled(true);
            
          } catch(Exception e)
          {
             log.error("sert err",e);
             
             String s=e.getMessage();
             // Falls back to toString when the message is null, empty or "0", so the label shows
             // at least the exception class name.
             if(s==null || "".equals(s) || "0".equals(s))
             {
               s=e.toString();
             }
             setLabelSmartCart(s,true);
             
          }finally
          {
            // Runs on every exit path, so the user can always retry after this thread ends.
            labelRefresh.setEnabled(true);
          }
        }
    });
    smartCardThread.start();
  }
  
  /**
   * Wraps the text in an HTML label with a bold caption. Errors use #cc0000 and show the refresh
   * icon, while other text uses #333333 and hides it, so the icon is reachable only after a
   * failure or once startSigning shows it.
   */
  private void setLabelSmartCart(String text, boolean isError)
  {
    String color="#333333";
    if(isError)
    {
      color="#cc0000";
      labelRefresh.setVisible(true);
    }else
    {
      labelRefresh.setVisible(false);
    }
    String span="<span style='color:"+color+"'>";
    labelSmartCardSelection.setText("<html>"+span+"<strong>Akıllı Kart: </strong>"+text+"</span>");
  }
  
  /**
   * Called from the button's worker thread, or directly on the caller's thread by
   * getSingingString. It fetches a token, initialises the card manager, takes the first
   * certificate and signs according to willSign. Success disposes the dialog; any exception is
   * shown in a dialog and the form stays open with its inputs enabled again.
   */
  public void startSigning()
  {
    //1.disable form items
    buttonSign.setEnabled(false);
    checkboxRemember.setEnabled(false);
    passwordField.setEnabled(false);
    labelRefresh.setVisible(false);
    labelDescription.setText("İmzalanıyor lütfen bekleyiniz.");
    //2. do sign
    try
    {
      Transmitter transmitter=new Transmitter();
      
      // The portal label text is the argument; the returned token, which may be null, decides the
      // string-mode branch below.
      tokenToAddSignature=transmitter.getSecurityTokenFromUyap(getPortalTuru());
      
      //init smart card services
      SmartCardManager scm=SmartCardManager.INSTANCE;
      scm.initialize();

      //monitor card signs
      SmartCardTask sct=new SmartCardTask();

      //now we are signing with smart card
      List<CertificateWrapper> certList=sct.doGetSignerCertificates();
      // Only the first certificate is used; an empty list throws IndexOutOfBoundsException, which
      // the catch below displays.
      lastSignedCertificate=certList.get(0);
      
      if(willSign.equals("string"))
      {
        String endPoint = null;
        // A failed lookup is ignored, leaving endPoint null, and SignTask receives it as is.
        try {
          endPoint = ProxyServer.application.getSecurityTokenEndpoint();
        } catch(Exception e) {}
        // The password is read from the field at signing time, so a restored remembered password
        // is used unchanged.
        SignTask sTask=new SignTask(this.contentToBeSigned,endPoint,certList.get(0),new String(passwordField.getPassword()));

        if (tokenToAddSignature==null)
        {
          contentSigned=sTask.doSign();
        }else
        {
          contentSigned=sTask.doSignWithToken(tokenToAddSignature);
        }
      }else if(willSign.equals("attrs"))
      {
        // Attribute signing passes neither an endpoint nor the token.
        SignTask sTask=new SignTask(this.contentToBeSigned,certList.get(0),new String(passwordField.getPassword()));
        contentSigned=sTask.doSignWithAttrs();
      }
      else
      {
        SignTask sTask=new SignTask(this.fileToBeSigned,certList.get(0),new String(passwordField.getPassword()));
        byte[] signedData=sTask.doSignFile();
        
        // The suffix has no dot, so the temp name ends in "sgn", such as signed123sgn, not ".sgn".
        File sgnFile=File.createTempFile("signed", "sgn");
        FileOutputStream fos=new FileOutputStream(sgnFile);
        try
        {
          fos.write(signedData);
        } finally {
          fos.close();
        }
        // createTempFile makes an empty file; zipUDF gets its path as the target and packs the
        // signature and the original file into it.
        fileSigned=File.createTempFile("signed", "udf");
        //create new zip file
        Common.zipUDF(sgnFile, fileToBeSigned, fileSigned.getAbsolutePath());
      }
      
      
      // Reached only after the branch produced its result; disposing releases a modal setVisible
      // in the calling show method.
      dispose();
    } catch (Exception e)
    {
      // Shown by the task-dialog library; contentSigned and fileSigned keep whatever they held
      // before.
      TaskDialogs.showException(e);
    } finally {
      // Also runs after a successful dispose, restoring the form for the next time this instance
      // is shown.
      buttonSign.setEnabled(true);
      checkboxRemember.setEnabled(true);
      passwordField.setEnabled(true);
      labelDescription.setText("E-İmza şifrenizi girip ardından \"İmzala\" butonuna basın.");
    }
  }
  /**
   * Shows the file decoded as UTF-8 for review and signs the file itself in file mode. It returns
   * fileSigned after setVisible returns, which waits for the user only when the dialog has been
   * made modal.
   */
  public File showFormForSigningFile(File fileToBeSigned) throws IOException
  {    
    textareaContent.setText(FileUtils.readFileToString(fileToBeSigned,StandardCharsets.UTF_8));
    
    this.willSign="file";
    this.fileToBeSigned=fileToBeSigned;
    
    initFormState();
    
    //show form
    setVisible(true);
    
    //after modal
    log.debug("-----------RETURNING SIGNED FILE ------------");
    return fileSigned;
  }
  
  /**
   * Same flow as string mode, but signs with attributes and without a token or endpoint.
   */
  public byte[] showFormForSigningStringWithAttrs(String contentToBeSigned) throws IOException
  {
    textareaContent.setText(contentToBeSigned);
    
    this.willSign="attrs";
    this.contentToBeSigned=contentToBeSigned;
    
    initFormState();
    
    //show form
    setVisible(true);
    
     //after modal
    log.debug("-----------RETURNING SIGNED STRING WITH ATTRS ------------");
    return contentSigned;
  }
  
  /**
   * The string-mode result comes back once the dialog closes; it is null if this instance never
   * signed.
   */
  public byte[] showFormForSigningString(String contentToBeSigned) throws IOException
  {
    textareaContent.setText(contentToBeSigned);
    
    this.willSign="string";
    this.contentToBeSigned=contentToBeSigned;
    
    initFormState();
    
    //show form
    setVisible(true);
    
     //after modal
    log.debug("-----------RETURNING SIGNED STRING ------------");
    return contentSigned;
  }
  
  /**
   * When a password was remembered, signing starts at once on the caller's thread and the dialog
   * is never shown; a failure then shows only the exception dialog, and the method returns the
   * current contentSigned.
   */
  public byte[] getSingingString(String contentToBeSigned) throws IOException
  {
    textareaContent.setText(contentToBeSigned);

    this.willSign="string";
    this.contentToBeSigned=contentToBeSigned;

    initFormState();
    if(this.rememberUser)
    {
      startSigning();
    }
    else {
      //show form
      setVisible(true);
    }
    //after modal
    log.debug("-----------RETURNING SIGNED STRING ------------");
    return contentSigned;
  }

  
  /**
   * Loads the remote desktop configuration into Config and applies the Windows look and feel if
   * one is installed. It then shows a modal string-signing form for a fixed sentence.
   */
  public static void main(String[] args) throws Exception
  {
    Config.initialize(Common.readConfiguration("https://avukat.uyap.gov.tr/desktop-config.xml"));
    
    // set windows look
    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
    {
      // Takes the first installed look and feel named "Windows"; where none matches, the default
      // look and feel stays.
      if ("Windows".equals(info.getName()))
      {
        log.debug("Setting LaF {}", info);
        
        UIManager.setLookAndFeel(info.getClassName());
        break;
      }
    }
   
    MainForm mf=new MainForm();
    mf.setLocationRelativeTo(null);
    // Modal mode makes setVisible block, which the show methods rely on to return the result after
    // the dialog closes.
    mf.setModal(true);
    mf.showFormForSigningString("UYAP Portal Uygulamasına Giriş Yapmak İstiyorum");
  }
  
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton buttonSign;
  private javax.swing.JCheckBox checkboxRemember;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JLabel labelCaption;
  private javax.swing.JLabel labelContentCaption;
  private javax.swing.JLabel labelDescription;
  private javax.swing.JLabel labelPass;
  private javax.swing.JLabel labelRefresh;
  private javax.swing.JLabel labelSmartCardSelection;
  private javax.swing.JPanel panelContent;
  private javax.swing.JPanel panelTop;
  /**
   * Read with getPassword into a new String each time the password is needed.
   */
  private javax.swing.JPasswordField passwordField;
  private javax.swing.JLabel portalTuru;
  private javax.swing.JTextArea textareaContent;
  // End of variables declaration//GEN-END:variables
}
