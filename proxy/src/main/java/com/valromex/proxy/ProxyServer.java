/*
 * Runs a local HTTP endpoint on loopback port 4723 that takes XML POST requests. By request path
 * it answers directly, forwards the body to a remote signing service, or opens a modal signing
 * form and uploads what it signs. main takes the singleton, calls initialize to set the look and
 * feel, show the tray unless silent, load remote configuration and register a logout hook, then
 * calls serv. serv blocks accepting sockets and hands each one to a newly started
 * ConnectionThread. The signing methods store the certificate they used in lastSignedCertificate,
 * which the token request builders read afterwards.
 */
package com.valromex.proxy;

import com.valromex.proxy.common.Common;
import com.valromex.proxy.common.ResponseParseException;
import com.valromex.proxy.communicators.HTTPCommunicator;
import com.valromex.proxy.signer.LoginTask;
import com.valromex.proxy.signer.bean.ApplicationBean;
import com.valromex.proxy.signer.bean.CertificateWrapper;
import com.valromex.proxy.signer.misc.Config;
import com.ezware.dialog.task.TaskDialogs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyServer {

    static {
        // the log goes to proxy.log beside the jar, where the tray's show-log item opens it
        try {
            // Static initializers run in source order, so this sets the log file before the logger
            // on the next declarations is created; a failure here is swallowed and the logger
            // keeps its default target.
            File jarDir = new File(ProxyServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
            // putIfAbsent lets a logFile system property given on the command line take precedence
            // over the jar-relative default.
            System.getProperties().putIfAbsent("org.slf4j.simpleLogger.logFile", new File(jarDir, "proxy.log").getPath());
        } catch (Exception e) {
        }
    }

    public static final Logger log = LoggerFactory.getLogger(ProxyServer.class);
    public static Config signConfig;
    /**
     * Set once by initialize from the configured application list and passed to LoginTask on every
     * login.
     */
    public static ApplicationBean application; 
    /**
     * Set by serv when listening starts and echoed in the heartbeat reply's from element.
     */
    Date workingSince;
    /**
     * Cleared by initialize unless the mode is silent; serv reads it to decide whether a
     * port-in-use dialog is shown.
     */
    Boolean silentMode = false;

    /**
     * Written by each signing method from the form it opened and read by the token request
     * builders, so a signing call must come before a token request is built.
     */
    CertificateWrapper lastSignedCertificate; 
    private static ProxyServer instance;

    /**
     * Synchronized lazy creation, so concurrent callers all get the same single instance.
     */
    public static synchronized ProxyServer getInstance() {
        if (instance == null) {
            instance = new ProxyServer();
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        ProxyServer server = getInstance();
        server.initialize(args);
        server.serv();
    }
    
    
    /**
     * Handles one client socket: it reads a single request, dispatches on its POST path, writes
     * one XML reply and closes the socket.
     */
    private class ConnectionThread extends Thread implements Runnable {

        Socket clientSocket;
        /**
         * Fields filled by getRequest: rawRequest is the whole decoded message, request the body
         * lines joined, headers every line before the blank line including the request line, and
         * intendedPostAction the POST path.
         */
        String rawRequest = null;
        String request;
        PrintWriter outStream;
        List<String> headers = new ArrayList<String>();
        String intendedPostAction;

        /**
         * Returns this so the socket can be set and the thread started in one expression.
         */
        public ConnectionThread setClientSocket(Socket socket) {
            this.clientSocket = socket;
            return this;
        }

       

        private void getRequest() throws IOException {

            log.debug("Getting request");
            InputStream requestStream = this.clientSocket.getInputStream();
            // the head is read up to its empty line, then as many body bytes as its Content-Length gives
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            // last holds the four bytes read last: the head ends with CR LF CR LF
            for (int b, last = 0; last != 0x0D0A0D0A && (b = requestStream.read()) >= 0; last = last << 8 | b) {
                head.write(b);
            }
            String headText = head.toString("UTF-8");
            // Case-insensitive and multiline, so the first Content-Length header on any line
            // matches; with no such header the body read below asks for zero bytes.
            Matcher contentLength = Pattern.compile("(?im)^content-length:\\s*(\\d+)").matcher(headText);
            // readNBytes returns fewer bytes if the stream ends early. A length too large for an
            // int makes parseInt throw, which run treats as a failed read and closes the socket.
            byte buffer[] = requestStream.readNBytes(contentLength.find() ? Integer.parseInt(contentLength.group(1)) : 0);
            log.debug("Request is {} bytes ", buffer.length);
            this.rawRequest = headText + new String(buffer, "UTF-8");

            log.debug("GOT RAW REQUEST:\n {}", this.rawRequest);

            // Lines before the first empty line become headers. Every later line is appended to
            // the body with no separator, so CR LF pairs inside the body are dropped.
            String[] lines = this.rawRequest.split("\r\n");

            StringBuilder reqBuilder = new StringBuilder();
            boolean headersSet = false;
            for (String line : lines) {
                log.debug("Request line:{}", line);
                if (("".equals(line)) || headersSet) {
                    if (!headersSet) {
                        headersSet = true;
                    } else {
                        log.debug("appending to request");
                        reqBuilder.append(line);
                    }
                } else {
                    log.debug("Adding to header list");
                    this.headers.add(line);

                    // Only a POST request line sets the action. Without one it stays null, and the
                    // dispatch in run then throws, so the client gets a 500 fault document.
                    if (line.substring(0, 4).equals("POST")) {
                        // Example: "POST /xml/heartbeat HTTP/1.1" gives "/xml/heartbeat HTTP/1.1"
                        // after the prefix is cut, then "/xml/heartbeat".
                        intendedPostAction = line.substring(5).replace("HTTP/1.1", "").trim();
                        log.debug("intendedPostAction: {}", intendedPostAction);
                    }
                }
            }

            this.request = reqBuilder.toString();
            // An empty body also fails here, so even heartbeat and killyourself posts need a
            // non-empty body, or run closes the socket without replying.
            if (this.request.isEmpty() || this.headers.size() < 1) {
                throw new IOException("Request or headers is empty");
            }
        }

        /**
         * Rejoins the header lines with CR LF for logging only.
         */
        private String getHeadersAsString() {
            StringBuilder sb = new StringBuilder();
            for (String s : this.headers) {
                sb.append(s).append('\r').append('\n');
            }
            return sb.toString();
        }

        private void closeConnection() {
            try {
                log.debug("Closing connection with {} ", this.clientSocket);
                this.clientSocket.close();
            } catch (IOException e) {
            }
        }

        /**
         * Maps 200 and 500 to their status lines and any other code to 520. It then writes the
         * headers and body and closes both the writer and the socket, so each connection carries
         * exactly one reply.
         */
        private void send(int status, String content) {
            switch (status) {
                case 200:
                    outStream.write("HTTP/1.1 200 OK\r\n");
                    break;
                case 500:
                    outStream.write("HTTP/1.1 500 INTERNAL SERVER ERROR\r\n");
                    break;
                default:
                    outStream.write("HTTP/1.1 520 UNKNOWN ERROR\r\n");
                    break;
            }
            // Trailing whitespace is replaced by a single newline, and that newline counts toward
            // Content-Length.
            content = content.trim() + "\n";

            outStream.write("Content-Type: text/xml; charset=UTF-8\r\n");
            outStream.write("Server: signingProxyServer\r\n");
            outStream.write("Date:" + new Date() + "\r\n");
            outStream.write("Connection: keep-alive\r\n");

            try {
                // The length is taken from the UTF-8 bytes because the writer encodes in UTF-8.
                // Example: a body "é" plus newline gives 2 + 1 = 3.
                outStream.write("Content-Length: " + content.getBytes("UTF-8").length + "\r\n");
            } catch (UnsupportedEncodingException e) {
            }

            outStream.write("\r\n");
            outStream.write(content);
            outStream.close();

            closeConnection();
        }

        private String getStandartSuccessMessage() {
            StringBuilder sb = new StringBuilder();
            sb.append("<root>\n").
                    append("  <status>success</status>\n").
                    append("  <status_code>1</status_code>\n").
                    append("</root>");
            return sb.toString();
        }

        private String getHeartBeatSuccessMessage() {
            StringBuilder sb = new StringBuilder();
            sb.append("<root>\n")
                    .append("<who>ProxyServer.java</who>\n")
                    .append("<status>success</status>\n")
                    .append("  <status_code>1</status_code>\n")
                    .append("<from>").append(workingSince).append("</from>\n")
                    .append("<bpm>90</bpm>\n")
                    .append("</root>");
            return sb.toString();
        }

        private String getExitSuccessMessage() {
            StringBuilder sb = new StringBuilder();
            sb.append("<root>\n").
                    append("  <status>success</status>\n").
                    append("  <status_code>1</status_code>\n").
                    append("  <exit>ProxyServer.java ends.</exit>\n").
                    append("</root>");
            return sb.toString();
        }

        /**
         * Builds the failure document: status fail, status_code 0, error code P, the message and
         * toString of the exception, and one trace element per stack frame. A
         * ResponseParseException also adds the response that failed to parse.
         */
        private String getExceptionAsFaultXML(Exception e) {
            log.debug("writing exception to outputstream");
            StringBuilder detailS = new StringBuilder();

            for (StackTraceElement ste : e.getStackTrace()) {
                detailS.append("\n    <trace>")
                        .append("at ")
                        .append(ste.getClassName())
                        .append(".")
                        .append(ste.getMethodName())
                        .append("(")
                        .append(ste.getFileName())
                        .append(":")
                        .append(ste.getLineNumber())
                        .append(")</trace>");
            }

            String ret = "<root>\n"
                    + "  <status>fail</status>\n"
                    + "  <status_code>0</status_code>\n"
                    + "  <error_code>P</error_code>\n"
                    + "  <error_title>" + e.getMessage() + "</error_title>\n"
                    + "  <error_description>" + e + "</error_description>\n"
                    + "  <stack_trace>" + detailS.toString() + "</stack_trace>\n";

            if (e instanceof ResponseParseException) {
                ret += "<original_message>"
                        + ((ResponseParseException) e).getActualResponse()
                        + "</original_message>\n";
            }

            ret += "</root>";

            return ret;

        }

        /**
         * Wraps the last signing certificate's serial, with square brackets removed, in a tc
         * element. lastSignedCertificate must already be set, as the login on the token path does
         * just before this is called.
         */
        private String getTokenRequestFromCert() {

            return "<root>\n"
                    + "<data>\n"
                    + "<tc>"
                    + lastSignedCertificate.getCertSerial().replace("[", "").replace("]", "")
                    + "</tc>"
                    + "</data>\n"
                    + "</root>";
        }

        @Override
        public void run() {
            log.debug("Running connection thread");
            try {
                // The writer is created first so that every later branch, including the fault
                // path, has somewhere to reply; if the socket's stream can't be obtained the
                // thread just closes and ends.
                outStream = new PrintWriter(new OutputStreamWriter(clientSocket.getOutputStream(), "UTF8"), true);
            } catch (Exception ex) {
                log.error("Connection gone!", ex);
                this.closeConnection();
                return;
            }

            try {
                this.getRequest();
            } catch (Exception ex) {
                log.debug("Getting request error", ex);
                closeConnection();
                return;
            }

            log.debug("GOT Headers:\n {}", getHeadersAsString());
            log.debug("GOT Request: Lenght: {} \n  {}", request.length(), request);
            Transmitter transmitter = new Transmitter();

            String result = "";
            // Exit is deferred to after send so the client still receives the exit message before
            // the process stops.
            Boolean exitSystemAfterSend = false;

            try {
                //Check if its killyourself call
                if (intendedPostAction.equalsIgnoreCase("/xml/killyourself")) {
                    log.debug("Closing system, killyourself request");
                    exitSystemAfterSend = true;
                    result = this.getExitSuccessMessage();
                } else if (intendedPostAction.equalsIgnoreCase("/xml/heartbeat")) {
                    result = this.getHeartBeatSuccessMessage();
                } else if (intendedPostAction.equalsIgnoreCase("/xml/sendIcraPro")) {
                    // Returns the fixed success document without contacting the remote service.
                    result = this.getStandartSuccessMessage();
                } else if (intendedPostAction.equalsIgnoreCase("/xml/tokenDurum")) {
                    // Forwarded with directProxy, without the token validity check that the
                    // document and default paths make.
                    result = transmitter.directProxy(request, "/xml/tokenDurum");
                } else if (intendedPostAction.equalsIgnoreCase("/xml/token")) {
                   
                    // Shows the login form, signs the configured login data and stores the session
                    // cookie. A refused signature throws, and the client gets a 500 reply.
                    startSigningLogin(true);
                    //Override request with certificate tc data for authentication
                    this.request = getTokenRequestFromCert();
                    System.out.println("REQUEST OVERRIDED: " + request);

                    result = transmitter.authenticate(request);

                } else if (intendedPostAction.equalsIgnoreCase("/xml/dokumanImzala")) {
                    // Signing a document first downloads the unsigned zip, extracts it, and writes
                    // both forms to temp files removed at exit. It then opens the signing form and
                    // uploads the signed file with the document id, token and hash taken from the
                    // original body.
                    if (!transmitter.isTokenValid()) {
                        throw new Exception("Oturum zaman aşımına uğradı.");
                    }
                    String requestedDocumentId = Common.getNodeValue("dokumanId", request);
                    log.debug("requestedDocumentId: {}", requestedDocumentId);
                    byte[] zippedByte = transmitter.transmitData(request, "http://signing-service.example//xml/dokumanIndirImzasiz");
                    byte[] unzippedByte = Common.zipExtractBytes(zippedByte);
                    File unsignedZippedFile = ProxyServer.this.saveTempFile(zippedByte, "zip");
                    File unsignedUnzippedFile = ProxyServer.this.saveTempFile(unzippedByte, "xml");
                    unsignedUnzippedFile.deleteOnExit();
                    unsignedZippedFile.deleteOnExit();
                    log.debug("Zipped&Unsigned file {} ", unsignedZippedFile);
                    log.debug("Unzipped&Unsigned file {} ", unsignedUnzippedFile);
                    File signedFile = startSigningFile(unsignedUnzippedFile);

                    if (signedFile == null) {
                        throw new Exception("Dosya imzalanamadı");
                    }
                    signedFile.deleteOnExit();
                    // Integer.valueOf throws on a missing or non-numeric dokumanId, which ends in
                    // the 500 fault reply.
                    result = transmitter.imzaliDokumanYukle(Integer.valueOf(requestedDocumentId), signedFile, Common.getNodeValue("token", request), Common.getNodeValue("hash", request));
                } else {
                    if (!transmitter.isTokenValid()) {
                        throw new Exception("Oturum zaman aşımına uğradı.");
                    }
                    // Any other path is forwarded as is, with the path appended to the remote base
                    // address, provided the token is still valid.
                    result = transmitter.transmit(request, "http://signing-service.example/" + intendedPostAction);
                }
            } catch (Exception ex) {
                log.debug("action error", ex);
                this.send(500, getExceptionAsFaultXML(ex));
                return;
            }
            this.send(200, result);

            if (exitSystemAfterSend) {
                // The shutdown hook registered in initialize still runs here and logs out the
                // current session.
                System.exit(0);
            }

        }

    }

    /**
     * Binds to the loopback address only, with a backlog of 50, so just local clients can connect.
     * Any bind failure shows a dialog unless in silent mode, then exits with status 1.
     */
    public void serv() throws IOException {
        log.debug("Starting to ServerSocket");
        this.workingSince = new Date();
        ServerSocket serverSocket = null;

        try {
            serverSocket = new ServerSocket(4723, 50, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            if (silentMode != true) {
                Exception ex = new Exception("4723 portu kullanımda.\nServis daha önceden başlatılmış ve hali hazırda çalışıyor olabilir.\n\nEğer servisin çalışmadığından eminseniz bilgisayarınızı yeniden başlatın.", e);
                TaskDialogs.showException(ex);

            }
            log.debug("SERVER PORT {} IN USE. EXITING", 4723);
            System.exit(1);
        }
        log.debug("Listening port {}", 4723);
        while (true) {
            log.debug(">>>>> WAITING FOR NEW CONNECTIONS >>>>");
            //Blocks untill new connection is set
            Socket clientSocket = serverSocket.accept();
            log.debug("Got a new connection from {}", clientSocket);
            com.valromex.proxy.ConnectionThread connectionThread = new com.valromex.proxy.ConnectionThread();
            log.debug("Created connection thread id: {}", connectionThread.getId());
            connectionThread.setClientSocket(clientSocket).start();
            log.debug("Thread started, returning to listen other connections...");
        }

    }

    /**
     * Opens a modal signing form for the file and copies the certificate it used into
     * lastSignedCertificate, even when no signed file comes back; callers must handle a null
     * result.
     */
    File startSigningFile(File file) throws IOException {
        MainForm form = new MainForm();
        form.setLocationRelativeTo(null);
        form.setModal(true);
        log.debug("-----------WAITING FOR SIGNED FILE ------------");
        File signedSgnFile = form.showFormForSigningFile(file);
        this.lastSignedCertificate = form.lastSignedCertificate;
        return signedSgnFile;
    }

    /**
     * Same flow as startSigningFile, but signs a string and returns the signature bytes.
     */
    byte[] startSigningFileWithBES(String content) throws IOException {
        MainForm form = new MainForm();
        form.setLocationRelativeTo(null);
        form.setModal(true);
        byte[] signed = form.showFormForSigningStringWithAttrs(content);
        this.lastSignedCertificate = form.lastSignedCertificate;
        return signed;
    }

    private String getTokenRequestFromCert() {

        return "<root>\n"
                + "<data>\n"
                + "<tc>"
                + lastSignedCertificate.getCertSerial().replace("[", "").replace("]", "")
                + "</tc>"
                + "</data>\n"
                + "</root>";
    }
    /**
     * Like getTokenRequestFromCert, but also puts the given code in a code element ahead of the
     * serial.
     */
    private String getLoginRequestFromCert(String code) {

        return "<root>\n"
                + "<data>\n"
                + "<code>"+code+"</code>"
                + "<tc>"
                + lastSignedCertificate.getCertSerial().replace("[", "").replace("]", "")
                + "</tc>"
                + "</data>\n"
                + "</root>";
    }
    
    
     public String oldLogin() throws Exception {
         return "";
    }
     
      /**
       * Runs the signing login and returns the encoded session value it produces.
       */
      public String oldLoginAlt(Boolean showForm) throws Exception {
          String code = startSigningLogin(showForm);
          log.debug("New old login here and the code is:{}", code);
          return code;

    }

    /**
     * With showForm it opens the signing dialog; otherwise it signs the configured login data
     * without one. Either way the certificate used is recorded before the result is checked.
     */
    private String startSigningLogin(Boolean showForm) throws Exception {
        MainForm form = new MainForm();
        form.setLocationRelativeTo(null);
        form.setModal(true);
        log.debug("-----------WAITING FOR SIGNED STRING ------------");

        byte[] signedLogin = null;

        if (showForm) {
            //shows jdialog
            signedLogin = form.showFormForSigningString(Config.getDataToSign());
        } else {
            //works in the background without jdialog
            signedLogin = form.getSingingString(Config.getDataToSign());
        }

        this.lastSignedCertificate = form.lastSignedCertificate;
        if (signedLogin == null) {
            throw new Exception("Doküman İmzalanmadı");
        } else {
            log.debug("Signed login size: {}", signedLogin.length);
            log.debug("Signed login: {}", signedLogin.toString());
            LoginTask loginTask = new LoginTask(signedLogin, this.application);
            String sessionCookie = loginTask.doLogin();
            // The cookie is kept on the HTTPCommunicator singleton, where the shutdown hook reads
            // it to log the session out.
            HTTPCommunicator.getInstance().setJSessionID(sessionCookie);
            log.debug(">>>>>>sessionCookie set>>>>>>>>>>");
            // Returns the cookie's UTF-8 bytes as Base64, then URL-encoded. Example: "ab" gives
            // "YWI=" and then "YWI%3D".
            return URLEncoder.encode(DatatypeConverter.printBase64Binary(sessionCookie.getBytes(Charset.forName("utf-8"))), "utf-8");
        }
    }

    /**
     * Creates the file in the default temp directory with prefix content and the given extension.
     * The stream is closed even if the write fails, and deleting the file is left to the caller.
     */
    File saveTempFile(byte[] fileContent, String ext) throws IOException {
        File tempFile = File.createTempFile("content", "." + ext);
        FileOutputStream fos = new FileOutputStream(tempFile);
        try {
            fos.write(fileContent);
        } finally {
            fos.close();
        }
        return tempFile;
    }
    
    
    /**
     * Returns the first configured application whose trimmed title equals the fixed title, and
     * throws a configuration error when there is none; Config must be initialized first.
     */
    private static ApplicationBean getApplicationBean() throws Exception {
        String title = "Avukat Portal";
        List<ApplicationBean> applicationBeans = Config.getAppLicationList();
        for (ApplicationBean bean : applicationBeans) {
            if (bean.getTitle().trim().equals(title)) {
                return bean;
            }
        }
        throw new Exception("Yapılandırma hatası");
    }

    public void initialize(String... args) throws Exception {
    
        log.debug(">>>>PSVM--->Run");
        
        /**
         * Sets the Windows LookAndFeel when available; this must be done
         * before any Swing call.
         */
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Windows".equals(info.getName())) {
                    log.debug("Setting LaF {}", info);
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            log.error("LaF Initialize Error1", ex);
        } catch (InstantiationException ex) {
            log.error("LaF Initialize Error2", ex);
        } catch (IllegalAccessException ex) {
            log.error("LaF Initialize Error3", ex);
        } catch (UnsupportedLookAndFeelException ex) {
            log.error("LaF Initialize Error4", ex);
        }
        log.debug("Done initializing LaF");
        String modeParam = "-mode";
        String modeValue = "silent";
        // The loop stops one short of the end, so a trailing -mode with no value is ignored, and
        // the last pair wins. Example: {"-mode", "tray"} sets modeValue to tray, which turns
        // silent mode off and shows the tray.
        for (int i = 0; i + 1 < args.length; i++) {
            if (modeParam.equals(args[i])) {
                modeValue = args[i + 1];
            }
        }
        log.debug("Working with params: {} {}", modeParam, modeValue);
        this.silentMode = true;
        if (!"silent".equalsIgnoreCase(modeValue)) {
            this.silentMode = false;
            log.debug("Not in silent mode showing system tray");
            try {
                Tray tray = new Tray();
                tray.doSystemTray();
            } catch (Exception e) {
                log.error("System Tray Exception... Not an issue ", e);
            }
        }
        // The remote configuration is read and loaded into Config before the application bean is
        // looked up, because that lookup reads Config's application list.
        Common.doTrustToCertificates();
        Config.initialize(Common.readConfiguration("https://avukat.uyap.gov.tr/desktop-config.xml"));
        this.application = getApplicationBean();
        //register a shutdown hook that logs out the current session
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                log.debug("shutdownhook run");
                try {
                    log.debug("Closing connection for current session");
                    HTTPCommunicator.getInstance().doLogout(HTTPCommunicator.getInstance().getJSessionID());
                } catch (Exception ex) {
                   log.debug("Exception on hook", ex);
                }

                log.debug("Exiting. All done");
            }
        }));
        log.debug("Bye bye");
    }
}
