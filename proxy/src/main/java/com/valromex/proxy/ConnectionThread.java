/*
 * Runs one client connection of a local HTTP server: it reads a single request, checks the Origin
 * header against TRUSTED_ORIGINS, and dispatches on the request path. Depending on the path it
 * answers status probes, writes Base64-wrapped XML records into a MySQL database whose host and
 * port come from an SQL.MEM file, reads or signs local files through ProxyServer, or forwards the
 * request to the portal host. Forwarded requests get cookie renaming, a license lookup and
 * redirect following. The order is setClientSocket, then start; run opens outStream, calls
 * getRequest, scans headers, dispatches, and sends one response that closes the socket. All
 * request data, the cached database connection and the CORS values are instance fields.
 */
package com.valromex.proxy;

import com.valromex.proxy.common.Common;
import com.valromex.proxy.common.ResponseParseException;
import com.valromex.proxy.communicators.HTTPCommunicator;
import com.valromex.uylogin.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.DosFileAttributes;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves a single client socket. setClientSocket must be called before the thread starts, because
 * run dereferences clientSocket at once. The headers list only grows and the send methods close
 * the writer and socket, so one instance carries one request and one response.
 */
public class ConnectionThread extends Thread implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(ConnectionThread.class);

    Socket clientSocket; //holds the client that connected on this thread

    /**
     * Filled only by _getRequest with the whole decoded input; getRequest leaves it null.
     */
    String rawRequest = null;
    /**
     * Body text that the dispatch in run reads with Common.getNodeValue. getRequest sets it equal
     * to requestBody. _getRequest sets it to the body lines joined without their line breaks,
     * while its requestBody keeps the breaks.
     */
    String request;
    /**
     * UTF-8 writer over the socket output, created first in run. The send methods write the status
     * line, headers and body to it and then close it, so it carries exactly one response.
     */
    PrintWriter outStream;
    /**
     * Raw header lines in arrival order. getRequest stores them without the request line, while
     * _getRequest keeps the request line as the first entry. run scans them for Origin,
     * Access-Control-Request-Headers, target, zookie and Content-Type.
     */
    List<String> headers = new ArrayList<>();
    String requestBody;
    /**
     * Request target taken from the request line, e.g. '/xml/heartbeat' out of 'POST
     * /xml/heartbeat HTTP/1.1'. It is matched case-insensitively against the local routes, and
     * otherwise appended to the portal host when forwarding, query string included.
     */
    String intendedPostAction;
    /**
     * Method token from the request line. It is compared case-insensitively with OPTIONS but
     * case-sensitively with "POST" when forwarding, so a lowercase 'post' takes the GET path.
     */
    String intendedMethod;

    /**
     * Echoed as Access-Control-Allow-Origin. run replaces it with the request's Origin value; a
     * request without an Origin header keeps '*', and '*' passes the trusted-origin test.
     */
    String accessControlAllowOriginValue = "*";
    String accessControlAllowMethodsValue = "POST, GET, OPTIONS, DELETE, PUT";
    /**
     * Overwritten with the value of an Access-Control-Request-Headers line when the request
     * carries one, so a preflight is answered with exactly the headers it asked for.
     */
    String accessControlAllowHeadersValue = "*";
    /**
     * Browsers refuse credentialed responses whose allowed origin is '*'. Echoing the concrete
     * Origin value in run is what lets a trusted page make credentialed calls.
     */
    String accessControlAllowCredentialsValue = "true";

    /**
     * Seconds a browser may cache the preflight answer: 600 means ten minutes before it sends
     * another OPTIONS request.
     */
    String accessControlMaxAgeValue = "600";
    // the web origins whose pages may call this server from a browser
    static final List<String> TRUSTED_ORIGINS = Arrays.asList(System.getProperty("proxy.origins", "https://avukat.uyap.gov.tr").split("\\s*,\\s*"));
    /**
     * Per-instance connector. connectIcraPro calls its connect(host, port) with host and port as
     * strings and caches the resulting connection in dbConn.
     */
    MysqlConnect mysqlcon=new MysqlConnect();
    
    /**
     * UTF-8 bytes of the decoded body, produced by toBytes in getRequest. The forwarding branch
     * sends these bytes, not the String, as the POST body upstream.
     */
    byte[] requestBodyByteArray;

    /**
     * Returns this so creation and setup chain into one expression before start().
     */
    public ConnectionThread setClientSocket(Socket cs) {
        this.clientSocket = cs;
        return this;
    }

    public static String parseHeaderValueFromHeaderLine(String line) {

        int pos = line.indexOf(":") + 1;
        return line.substring(pos).trim();
    }

    /**
     * Encodes the chars as UTF-8 by printing them through a writer into a byte buffer. close()
     * flushes the writer's pending output into bOut, so toByteArray must come after it. For
     * example, {'a','ğ'} yields three bytes: one for 'a' and two for 'ğ'.
     */
    public static byte[] toBytes(char[] payload) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(bOut, StandardCharsets.UTF_8));
        writer.print(payload);
        writer.close();
        return bOut.toByteArray();
    }
    private String getIcraProPath(){
  
        String [] diskList={"C","D","E","A","B","F","G","H","J","K","L","M","N","O","P","R","S","T","I","V","Y","Z","X","W"};
        for(int i=0;i<diskList.length;i++){
            String okunacakDosya=diskList[i]+":/icraPSQL/SQL.MEM";
            System.out.println("CHECK ICRAPRO FILE -"+okunacakDosya);
             File f = new File(okunacakDosya);
             if(f.exists() && !f.isDirectory()) { 
                 System.out.println("DOSYA BULUNDU !!!"+okunacakDosya);
                 log.debug("getIcraProPath , file finded "+okunacakDosya,"");
                 return okunacakDosya;
             }
        }
        System.out.println("!!! DOSYA BULUNAMADI !!!");
        log.debug("getIcraProPath , file find failed :(((()))) ","");
        return "";
    }
    /**
     * Holds the SQL.MEM path once getIcraProPath has found it, so a later connect in this instance
     * can skip the drive scan.
     */
    private String icraPath="";
    /**
     * Host and port of the last connection opened. Once both are non-empty, connectIcraPro
     * reconnects with them and does not read SQL.MEM again.
     */
    private String dbHost="";
    private String dbPort="";
    /**
     * Connection shared by every query of this instance. connectIcraPro hands it back as is
     * whenever it is non-null.
     */
    public Connection dbConn=null;
    /**
     * Extracts the value that precedes the key find in SQL.MEM text, where fields are separated by
     * char 202. With the key at index 0 it takes the last separated segment instead. Otherwise it
     * takes the text from the last separator before the key up to the key. The regex keeps only
     * letters, digits and dots, so the separator and padding drop out. For example, if the text
     * before MEM1 ends with the separator, '3306' and two spaces, the result is '3306'. A key
     * absent from the text gives indexOf -1, and substring(0, -1) throws.
     */
    private String memParser(String memText,String find){
        int indexNo=memText.indexOf(find);
        String result="";
        if(indexNo==0){
             String[] values = memText.split(String.valueOf((char) 202));  
             result=values[values.length - 1].replaceAll("[^a-zA-Z.0-9]+", "").trim();
        }else{
        String text=memText.substring(0, indexNo);
         int baslangic = text.lastIndexOf(String.valueOf((char) 202));
         String content=text.substring(baslangic,indexNo);
        result=content.replaceAll("[^a-zA-Z.0-9]+", "").trim();
        }
        return result;
    }  
    private Connection connectIcraPro() throws IOException{
        if(dbConn!=null){
            System.out.println("Connection is not null returned dbConn --------");
             log.debug("Connection is not null returned dbConn --------","");
            return dbConn;
        }
        // Second stage: a host and port remembered from an earlier connect in this instance are
        // reused, so the file is not read again.
        if(dbHost!="" && dbPort!=""){
             System.out.println("Connection lost but dbHost and dbPort is there ");
             log.debug("Connection lost but dbHost and dbPort is there ","");
             Connection myCon=mysqlcon.connect(dbHost,dbPort);
             dbConn=myCon;
             log.debug("Mysql Connect SUCCESS ---- ","");
             return myCon;
        }
            // Third stage: locate SQL.MEM, using the cached path if one was found before, else
            // scanning the drives and caching the result.
            String icraProPath="";
            if(icraPath!=""){
                icraProPath=icraPath;
            }else{
                icraProPath= getIcraProPath();
                icraPath=icraProPath;
            }

            if (icraProPath!=""){
            // Decoded as Windows-1252, so the byte 0xCA becomes char 202, the separator memParser
            // splits on.
            String content = new String(Files.readAllBytes(Paths.get(icraProPath)), "Windows-1252");
           
            
            // Order matters: replacing MEMSERVER first would turn MEMSERVER2 into MEM12 and
            // MEMSERVER3 into MEM13, and the MEM2 and MEM3 lookups would then find nothing.
            content=content.replace("MEMSERVER2","MEM2");
            content=content.replace("MEMSERVER3","MEM3");
            content=content.replace("MEMSERVER","MEM1"); 

    
            System.out.println("SQL.MEM  NEW FUNCTION *************** MEM3 = "+memParser(content,"MEM3"));  
            System.out.println("SQL.MEM  NEW FUNCTION *************** MEM1 = "+memParser(content,"MEM1"));  
            System.out.println("SQL.MEM  NEW FUNCTION *************** MEM2 = "+memParser(content,"MEM2"));
                 
            System.out.println("SQL.MEM LOADED.");
            log.debug("SQL.MEM LOADED.");
            // The keys map as follows: MEM1 is the port, MEM2 the host, and MEM3 a value that is
            // only logged.
            String port= memParser(content,"MEM1");
            String host= memParser(content,"MEM2");
            String makineTuru= memParser(content,"MEM3");
            log.debug("PORT ---- "+port);
            log.debug("HOST ---- "+host);
            log.debug("MakineTuru ---- "+makineTuru);
            System.out.println("PORT ---- "+port);
            System.out.println("HOST ---- "+host);
            System.out.println("MakineTuru ---- "+makineTuru);

            dbHost=host;
            dbPort=port;
            // The parsed host and port are stored before connecting and the connection is cached,
            // so later calls in this instance skip both the file and the parse.
            Connection myCon=mysqlcon.connect(host,port);
            dbConn=myCon;
            log.debug("Mysql Connect SUCCESS ---- ","");
            return myCon;
            }
            // No SQL.MEM on any drive: connect to the local default port, and remember it like a
            // parsed host and port.
            log.debug("Mysql Connect Without SQLMEM  ---- ","");
            Connection myCon=mysqlcon.connect("127.0.0.1","3306");
            dbHost="127.0.0.1";
            dbPort="3306";
            dbConn=myCon;
            log.debug("Mysql Connect SUCCESS ---- ","");
            
            return myCon;
    }
      /**
       * Normalizes a date in day-first or year-first order to dd/MM/yyyy and parses it. Dots and
       * dashes become slashes, then the three parts are ordered by which one has four digits.
       * '1985-03-07' becomes '1985/03/07' and then '07/03/1985'; '07.03.1985' stays '07/03/1985'.
       * Any other shape leaves newStrDate empty, and parse throws ParseException. A null input
       * throws at replace. Callers catch both cases and bind SQL NULL.
       */
      private java.sql.Date setDateForMysql(String myDate) throws IOException, ParseException  {
                                        String[] exp = new String[]{};
                                        String newStrDate="";
                                        System.out.println("OLDDATE"+myDate);
                                        myDate=myDate.replace(".", "/").replace("-", "/");
                                        if (myDate.indexOf("/")>= 0){ exp = myDate.split("/");}
                                        if (exp.length ==  3){
                                            if  (exp[0].length() ==  4){
                                                newStrDate=exp[2] + "/" + exp[1] + "/" + exp[0];
                                            }
                                            if  (exp[2].length() ==  4){
                                                newStrDate=exp[0] + "/" + exp[1] + "/" + exp[2];
                                            }
                                        }
                                       
                                          System.out.println("NEWDATE"+newStrDate);
                                            // SimpleDateFormat is lenient by default, so an
                                            // out-of-range day such as '32/01/2020' rolls over to
                                            // 1 February instead of failing.
                                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                            java.util.Date strDate = sdf.parse(newStrDate);
                                            Calendar cal = Calendar.getInstance();
                                            cal.setTime(strDate);
                                            java.sql.Date newDate = new java.sql.Date(cal.getTimeInMillis());
                                            System.out.println(sdf.format(newDate));
                                            return newDate;
        }
      /**
       * Set only after all five CREATE TABLE statements succeed. The icraProConnection branch
       * reads it right after tabloKontrolleri to tell success from returned error text, and later
       * calls on this instance return early.
       */
      public boolean tabloKontrol=false;
     /**
      * Creates the mernis, ssk, sgkkamu, bagkur and isyeri tables in database fazil2 when absent,
      * as MyISAM latin1 tables with an auto-increment key and bicra_id, aicra_id and tarih
      * columns. IF NOT EXISTS leaves existing tables and their rows untouched, so repeating the
      * call changes nothing. It returns a status text in every case instead of throwing.
      */
     private String tabloKontrolleri(){
          String bagkur="CREATE TABLE IF NOT EXISTS bagkur(\n" +
"  bagkur_id int(11) NOT NULL auto_increment,\n" +
"  bicra_id int(11) default NULL,\n" +
"  aicra_id int(11) default NULL,\n" +
"  tckimlikno varchar(11) default NULL,\n" +
"  ad varchar(100) default NULL,\n" +
"  soyad varchar(100) default NULL,\n" +
"  anne_adi varchar(80) default NULL,\n" +
"  baba_adi varchar(80) default NULL,\n" +
"  dogum_tarihi date default NULL,\n" +
"  dogum_yeri varchar(100) default NULL,\n" +
"  adres varchar(100) default NULL,\n" +
"  adres_il varchar(100) default NULL,\n" +
"  cinsiyet varchar(50) default NULL,\n" +
"  nufus_il varchar(100) default NULL,\n" +
"  nufus_ilce varchar(100) default NULL,\n" +
"  bagkur_no varchar(100) default NULL,\n" +
"  tescil_tarihi date default NULL,\n" +
"  meslek_ilce varchar(100) default NULL,\n" +
"  meslek_il varchar(100) default NULL,\n" +
"  terk_tarihi date default NULL,\n" +
"  terk_aciklama varchar(80) default NULL,\n" +
"  tarih date default NULL,\n" +
"  PRIMARY KEY  (bagkur_id)\n" +
") ENGINE=MyISAM DEFAULT CHARSET=latin1 \n" +
"";
          String isyeri="CREATE TABLE IF NOT EXISTS isyeri (\n" +
"  isyeri_id int(11) NOT NULL auto_increment,\n" +
"  bicra_id int(11) default NULL,\n" +
"  aicra_id int(11) default NULL,\n" +
"  isy_eski_sube_kodu varchar(100) default NULL,\n" +
"  isy_il varchar(150) default NULL,\n" +
"  isy_isyeri_aciklama varchar(150) default NULL,\n" +
"  isy_isyeri_adres varchar(150) default NULL,\n" +
"  isy_isyeri_merkez_adresi varchar(150) default NULL,\n" +
"  isy_isyeri_sicil varchar(150) default NULL,\n" +
"  isy_isyeri_unvani varchar(150) default NULL,\n" +
"  isy_referans_no varchar(150) default NULL,\n" +
"  isy_tescil_tip varchar(150) default NULL,\n" +
"  isy_yeni_sube_kodu varchar(150) default NULL,\n" +
"  isy_sira_no varchar(150) default NULL,\n" +
"  isy_adres varchar(150) default NULL,\n" +
"  isy_mahiyet varchar(150) default NULL,\n" +
"  yon_tc_kimlik_no varchar(150) default NULL,\n" +
"  yon_uyruk varchar(150) default NULL,\n" +
"  yon_adi varchar(150) default NULL,\n" +
"  yon_soyadi varchar(150) default NULL,\n" +
"  yon_babaadi varchar(100) default NULL,\n" +
"  yon_anaadi varchar(150) default NULL,\n" +
"  yon_cinsiyet varchar(50) default NULL,\n" +
"  yon_dogum_tarihi date default NULL,\n" +
"  yon_dogum_yeri varchar(150) default NULL,\n" +
"  yon_eski_sube_kodu varchar(100) default NULL,\n" +
"  yon_yeni_sube_kodu varchar(100) default NULL,\n" +
"  yon_il varchar(110) default NULL,\n" +
"  yon_referans_no varchar(100) default NULL,\n" +
"  yon_sira_no varchar(100) default NULL,\n" +
"  yon_yonetici_kod varchar(150) default NULL,\n" +
"  tarih date default NULL,\n" +
"  PRIMARY KEY  (isyeri_id)\n" +
") ENGINE=MyISAM DEFAULT CHARSET=latin1 \n" +
"";
  String mernis="CREATE TABLE IF NOT EXISTS mernis (\n" +
"  mernis_id int(11) NOT NULL auto_increment,\n" +
"  bicra_id int(11) default NULL,\n" +
"  aicra_id int(11) default NULL,\n" +
"  adres_tipi varchar(80) default NULL,\n" +
"  beyan_tarihi date default NULL,\n" +
"  tasinma_tarihi date default NULL,\n" +
"  mahalle varchar(150) default NULL,\n" +
"  cadde_sokak varchar(150) default NULL,\n" +
"  dis_kapi_no varchar(11) default NULL,\n" +
"  il varchar(30) default NULL,\n" +
"  ilce varchar(30) default NULL,\n" +
"  tckimlikno varchar(11) default NULL,\n" +
"  cinsiyeti varchar(50) default NULL,\n" +
"  ad varchar(100) default NULL,\n" +
"  soyad varchar(100) default NULL,\n" +
"  nuf_baba_adi varchar(100) default NULL,\n" +
"  nuf_ana_adi varchar(100) default NULL,\n" +
"  nuf_dogum_yeri varchar(100) default NULL,\n" +
"  nuf_dogum_tarihi date default NULL,\n" +
"  nuf_mahalle_koy varchar(150) default NULL,\n" +
"  nuf_il varchar(100) default NULL,\n" +
"  nuf_ilce varchar(100) default NULL,\n" +
"  nuf_ciltno varchar(100) default NULL,\n" +
"  nuf_ailesirano varchar(100) default NULL,\n" +
"  nuf_sirano varchar(100) default NULL,\n" +
"  nuf_cuzdanserino varchar(100) default NULL,\n" +
"  nuf_cuzdanno varchar(100) default NULL,\n" +
"  tarih date default NULL,\n" +
"  dini varchar(50) default NULL,\n" +
"  verilme_nedeni varchar(100) default NULL,\n" +
"  verildigi_il varchar(100) default NULL,\n" +
"  verildigi_tarih date default NULL,\n" +
"  ic_kapi_no varchar(100) default NULL,\n" +
"  tescil_tarihi date default NULL,\n" +
"  islemi_gerceklestirenin_adi_soyadi varchar(200) default NULL,\n" +
"  birim_adi_dosyano varchar(200) default NULL,\n" +
"  sorgulanan_kisi_bilgileri varchar(200) default NULL,\n" +
"  PRIMARY KEY  (mernis_id)\n" +
") ENGINE=MyISAM DEFAULT CHARSET=latin1 \n" +
"";
   String sgkkamu="CREATE TABLE IF NOT EXISTS sgkkamu (\n" +
"  kamu_id int(11) NOT NULL auto_increment,\n" +
"  bicra_id int(11) default NULL,\n" +
"  aicra_id int(11) default NULL,\n" +
"  tckimlikno varchar(11) default NULL,\n" +
"  ad varchar(100) default NULL,\n" +
"  soyad varchar(100) default NULL,\n" +
"  kurum varchar(80) default NULL,\n" +
"  kurum_il varchar(80) default NULL,\n" +
"  kurum_ilce varchar(80) default NULL,\n" +
"  ise_baslama_tarihi date default NULL,\n" +
"  unvan varchar(100) default NULL,\n" +
"  durum varchar(100) default NULL,\n" +
"  aciklama varchar(300) default NULL,\n" +
"  tarih date default NULL,\n" +
"  PRIMARY KEY  (kamu_id)\n" +
") ENGINE=MyISAM DEFAULT CHARSET=latin1 \n" +
"";
   String ssk="CREATE TABLE IF NOT EXISTS ssk (\n" +
"  ssk_id int(11) NOT NULL auto_increment,\n" +
"  bicra_id int(11) default NULL,\n" +
"  aicra_id int(11) default NULL,\n" +
"  tckimlikNo varchar(11) default NULL,\n" +
"  ad varchar(100) default NULL,\n" +
"  soyad varchar(100) default NULL,\n" +
"  ilk_soyad varchar(80) default NULL,\n" +
"  anne_adi varchar(100) default NULL,\n" +
"  baba_adi varchar(100) default NULL,\n" +
"  dogum_yeri varchar(100) default NULL,\n" +
"  dogum_tarihi date default NULL,\n" +
"  is_yeri_unvani varchar(100) default NULL,\n" +
"  is_yeri_adresi varchar(100) default NULL,\n" +
"  is_yeri_il varchar(100) default NULL,\n" +
"  is_yeri_sicil varchar(100) default NULL,\n" +
"  donem_yil_ay varchar(100) default NULL,\n" +
"  durum varchar(100) default NULL,\n" +
"  sicil_no varchar(100) default NULL,\n" +
"  ilk_ise_giris_tarihi date default NULL,\n" +
"  son_ise_giris_tarihi date default NULL,\n" +
"  son_isten_cikis_tarihi date default NULL,\n" +
"  odeme varchar(100) default NULL,\n" +
"  aylik_baglama_tarihi date default NULL,\n" +
"  tarih date default NULL,\n" +
"  PRIMARY KEY  (ssk_id)\n" +
") ENGINE=MyISAM DEFAULT CHARSET=latin1 ";
  
         try{
          if(tabloKontrol){ return "Daha önce yapıldı!";}
          Connection mycon=connectIcraPro();
          // USE switches this connection's default database to fazil2. The unqualified CREATE
          // TABLE statements that follow, and later unqualified statements on the same cached
          // connection, therefore run against fazil2.
          PreparedStatement  ps =mycon.prepareStatement("USE fazil2");ps.execute();
          ps =mycon.prepareStatement(mernis);ps.execute();
          ps =mycon.prepareStatement(ssk);ps.execute();
          ps =mycon.prepareStatement(sgkkamu);ps.execute();
          ps =mycon.prepareStatement(bagkur);ps.execute();
          ps =mycon.prepareStatement(isyeri);ps.execute();
          tabloKontrol=true;
           return "Başarılı";
       }catch(Exception ex){
           return ex.toString();
       }
    }
    /**
     * Lists the debtor rows of bicra for one card as concatenated <borclu> nodes. Each node holds
     * bicraId, the raw b_sonalan, the name converted by Common.latin1totr, and three TC candidates
     * cut from b_sonalan. A card with no rows, or any failure, yields the single '<borclu/>', so
     * callers cannot tell the two apart.
     */
    private String getBicraList(String aicraId){
        
          // SQL MID is 1-based: mid(b_sonalan,25,11) takes 11 characters starting at position 25,
          // and mid(b_sonalan,40,11) 11 starting at 40. With TRIM of the whole field this gives
          // three places a TC number may sit in b_sonalan.
          String selectQuery ="SELECT b_sonalan,bicra_id,b_adsoyad,TRIM(b_sonalan)as tc1, mid(b_sonalan,25,11)as tc2,mid(b_sonalan,40,11)as tc3 from bicra where aicra_id =?";
          System.out.println(selectQuery);
            try{
              log.debug("getBicraList TRY","");
              Connection mycon=connectIcraPro();
              PreparedStatement ps =mycon.prepareStatement(selectQuery);
              ps.setString(1, aicraId);
              ResultSet rs = ps.executeQuery();
              String data="";String bicraid="";String bsonAlan="";String bAdSoyad=""; String tc1="";String tc2="";String tc3="";
              while (rs.next()) {
                  String item="";
                  bsonAlan=rs.getString("b_sonalan");bAdSoyad=Common.latin1totr(rs.getString("b_adsoyad")); bicraid=rs.getString("bicra_id");
                  tc1=rs.getString("tc1");
                  tc2=rs.getString("tc2");
                  tc3=rs.getString("tc3");
                  
                  item+=createNode("bicraId", bicraid);
                  item+=createNode("bsonAlan",bsonAlan); 
                  item+=createNode("adSoyad", bAdSoyad);
                  item+=createNode("tc1", tc1 );
                  item+=createNode("tc2", tc2 );
                  item+=createNode("tc3", tc3 );

                  data+=createNode("borclu", item);
              }
              
             // Replaces an empty result with a self-closing node, so the caller always receives at
             // least one borclu element.
             if(data==""){ data="<borclu/>";}
               ps.close();
               return data; 
        }catch(Exception ex){
            log.debug("getBicraList TRY Exception "+ex.getMessage()+ex.toString(),ex.getMessage());
            return "<borclu/>";
        }
    }
    // a missing or empty TC is NULL, which matches no debtor, not the empty fields
    private static String tcOrNull(String tcKimlikNo){
          return tcKimlikNo==null || tcKimlikNo.trim().isEmpty() ? null : tcKimlikNo.trim();
    }
    /**
     * Finds the card whose debtor has this TC in b_nufusno, in the whole trimmed b_sonalan, or at
     * positions 25 or 40 of b_sonalan, the same slots getBicraList reads. A null TC compares as
     * SQL NULL in all four tests and matches nothing.
     */
    private String getKartIdFromTcKimlikNo(String tcKimlikNo){
          String tc=tcOrNull(tcKimlikNo);
          String selectQuery ="SELECT aicra_id,bicra_id from bicra WHERE TRIM(b_nufusno)=? OR TRIM(b_sonalan)=? OR mid(b_sonalan,25,11)=? OR mid(b_sonalan,40,11)=?  "; 
            try{
              log.debug("getKartIdFromTcKimlikNo TRY","");
              Connection mycon=connectIcraPro();
              PreparedStatement ps =mycon.prepareStatement(selectQuery);
              ps.setString(1, tc);
              ps.setString(2, tc);
              ps.setString(3, tc);
              ps.setString(4, tc);
              log.debug("getKartId prepared","");
              ResultSet rs = ps .executeQuery();
              // With no match, next() returns false and getString throws, so the catch turns 'not
              // found' into "0". With several matches, the first row the server returns wins,
              // since the query has no ORDER BY.
              rs.next();
              String kartId = rs.getString("aicra_id");
              log.debug("getKartId getString","");
               ps .close();  
               log.debug("getKartId close","");
               return kartId; 
        }catch(Exception ex){
            log.debug("getKartIdFromTcKimlikNo TRY2 Exception "+ex.getMessage()+ex.toString(),ex.getMessage());
            return "0";
        }
    }
    /**
     * Looks up the card by its execution file number, comparing the trimmed a_icdosno column, and
     * returns aicram_id. getKartId treats this result and the bicra.aicra_id from the TC lookup as
     * the same kind of card id. A null argument stays null, and '= NULL' matches no row, so the
     * result is "0".
     */
    private String getKartIdFromDosyaEsasNo(String dosyaEsasNo){
          String esasNo=dosyaEsasNo==null ? null : dosyaEsasNo.trim();
          String selectQuery ="SELECT aicram_id from aicra WHERE TRIM(a_icdosno)=?"; 
            try{
              log.debug("getKartIdFromDosyaEsasNo ","");
              Connection mycon=connectIcraPro();
              PreparedStatement ps =mycon.prepareStatement(selectQuery);
              ps.setString(1, esasNo);
              log.debug("getKartId prepared","");
              ResultSet rs = ps .executeQuery();
              // As in the TC lookup, an empty result makes getString throw, and the catch reports
              // it as "0".
              rs.next();
              String kartId = rs.getString("aicram_id");
               ps .close();  
               log.debug("getKartIdFromDosyaEsasNo Success "+kartId,"");
               return kartId; 
        }catch(Exception ex){
            log.debug("getKartIdFromDosyaEsasNo TRY Exception "+ex.getMessage()+ex.toString(),ex.getMessage());
            return "0";
        }
    }
    
    /**
     * Finds the debtor row of a card by TC or by name. aicra_id must match, plus any of the four
     * TC slots or one of three LIKE patterns on the upper-cased latin1 b_adsoyad. It returns the
     * first bicra_id found. No match or any exception gives 0, and the inserts then store 0 as
     * bicra_id.
     */
    private int getBicraId(String aicra_id,String tcKimlikNo,String ad,String soyad){
        // The name pattern is built as '%ad soyad%'. A null ad or soyad becomes the text 'null'
        // inside it, e.g. '%null X%'.
        String adSoyad=ad+" "+soyad;
        String tc=tcOrNull(tcKimlikNo);
          // The name is tried in three spellings: as sent, with Ý in the pattern turned into I,
          // and with İ turned into Ý, so a name stored with either letter in latin1 can match. The
          // last REPLACE is left open, and the query below closes it with the first of its two
          // parentheses.
          String adSoyadWhere="UPPER(CONVERT(b_adsoyad USING latin1)) LIKE REPLACE(?,'Ý','I') OR UPPER(CONVERT(b_adsoyad USING latin1)) LIKE REPLACE(?,'İ','Ý'";
          // The second closing parenthesis ends the group of OR terms, so the aicra_id test
          // applies to every alternative, not only to the first TC comparison.
          String selectQuery ="SELECT bicra_id from bicra WHERE aicra_id=? AND (TRIM(b_nufusno)=? OR TRIM(b_sonalan)=? OR mid(b_sonalan,25,11)=? OR mid(b_sonalan,40,11)=? OR UPPER(CONVERT(b_adsoyad USING latin1)) LIKE ? OR "+adSoyadWhere+"))"; 
          System.out.println("getBicraId Query   "+selectQuery);
           log.debug("getBicraQuery  "+selectQuery);
            try{
              System.out.println("getBicraId run");
              log.debug("getKartIdFromDosyaEsasNo ","");
              Connection mycon=connectIcraPro();
              PreparedStatement ps =mycon.prepareStatement(selectQuery);
              ps.setString(1, aicra_id);
              ps.setString(2, tc);
              ps.setString(3, tc);
              ps.setString(4, tc);
              ps.setString(5, tc);
              ps.setString(6, "%"+adSoyad+"%");
              ps.setString(7, "%"+adSoyad+"%");
              ps.setString(8, "%"+adSoyad+"%");
              System.out.println("getBicraId prepared");
              log.debug("getBicraId prepared","");
              int bicraId=0;
              ResultSet rs = ps .executeQuery();
              // Only the first row is read. When there is none, getInt throws and the catch
              // returns 0.
              rs.next();
              bicraId = rs.getInt("bicra_id");
               ps .close();  
               System.out.println("getBicraIdFromAicraId 0 ");
               log.debug("getBicraIdFromAicraId Success "+bicraId,"");
               return bicraId; 
        }catch(Exception ex){
            System.out.println("getBicraIdFromAicraId TRY Exception "+ex.getMessage()+ex.toString());
            log.debug("getBicraIdFromAicraId TRY Exception "+ex.getMessage()+ex.toString(),ex.getMessage());
            return 0;
        }
    }
    
    /**
     * Resolves a card id, trying the file number first and the TC second. It returns null when
     * both fail, and every insert branch checks for null before using the id.
     */
    private String  getKartId(String dosyaEsasNo,String tcKimlikNo){
       String aicra_id=getKartIdFromDosyaEsasNo(dosyaEsasNo);
        // "0" is the literal that getKartIdFromDosyaEsasNo returns from its catch, i.e. when no
        // aicra row has that file number or the query failed. Only then is the TC tried.
        if(aicra_id=="0"){
             aicra_id=getKartIdFromTcKimlikNo(tcKimlikNo);
        }
       // neither the file number nor the TC found a card
       return "0".equals(aicra_id) ? null : aicra_id;
    }
   
    /**
     * Parses the request from the socket. The first line gives method and target, the following
     * lines up to the blank one are stored as headers, and then exactly Content-Length bytes'
     * worth of body is read. If the stream ends before the blank line, readLine returns null and
     * trim throws; run then closes the socket.
     */
    private void getRequest() throws IOException {
        InputStream requestStream = clientSocket.getInputStream();
        int available = requestStream.available();
        log.debug("Request is {} bytes ", available);
        InputStreamReader isr = new InputStreamReader(requestStream, "UTF-8");
        BufferedReader in = new BufferedReader(isr);
        String inputLine;
        boolean firstLine = true;
        // The loop stops at the first empty line, which ends the header block, so the reader is
        // left positioned at the start of the body.
        while ((inputLine = in.readLine()).trim().length() > 0) {
            if (firstLine) {
                // Limited to three parts, so 'GET /xml/heartbeat HTTP/1.1' becomes ["GET",
                // "/xml/heartbeat", "HTTP/1.1"]. A target containing spaces is not possible in a
                // valid request line.
                String[] statusLineData = inputLine.split(" ", 3);
                firstLine = false;
                intendedMethod = statusLineData[0];
                intendedPostAction = statusLineData[1];
            } else {
                headers.add(inputLine);
                log.debug("Header line read from request stream reader : {} ", inputLine);
            }
        }
        // Stays 0 without a Content-Length header, so no body is read. Any line containing
        // 'content-length' in any case sets it, the last one wins, and a non-numeric value throws
        // NumberFormatException out to run.
        int contentLength = 0;
        for (String line : headers) {
            if (line.toLowerCase().contains("content-length")) {
                contentLength = Integer.parseInt(line.substring(line.indexOf(":") + 1).trim());
                log.debug("Actual request size : {}", contentLength);
            }
        }
        
        // Content-Length counts the body's UTF-8 bytes: characters are read until they make up that many
        StringBuilder body = new StringBuilder();
        // Each char is costed by its UTF-8 width. For example, body 'ağb' adds 1+2+1 = 4 bytes, so
        // Content-Length: 4 stops after three chars. Each half of a surrogate pair counts 2,
        // giving the 4 bytes of a supplementary character. The loop also ends early if the stream
        // ends.
        for (int c, bytes = 0; bytes < contentLength && (c = in.read()) >= 0; bytes += c < 0x80 ? 1 : c < 0x800 || Character.isSurrogate((char) c) ? 2 : 3) {
            body.append((char) c);
        }
        char[] cbuffer = body.toString().toCharArray();
        log.debug("cbuffer:{}", cbuffer);

        // Re-encodes the decoded chars to UTF-8, giving the byte form the forwarding branch sends
        // upstream for POST.
        requestBodyByteArray =toBytes(cbuffer);
        
        StringBuilder strb = new StringBuilder();
        strb.append(cbuffer);
        request = requestBody = strb.toString();
        log.debug("here is the request body {} ", requestBody);
        log.debug("Request Body Size is now {}", request.length());
    }

    /**
     * Alternative parser that reads only the bytes available at call time in one read and splits
     * them on CRLF. Header lines come before the first empty line and body lines after it. The
     * request line is recognised by a POST, GET or OPTIONS prefix, with ' HTTP/1.1' stripped from
     * the target.
     */
    private void _getRequest() throws IOException {

        log.debug("Getting request");
        InputStream requestStream = clientSocket.getInputStream();
        int available = requestStream.available();
        // available() counts only bytes already received, and read may fill fewer than that, so
        // input arriving later is not part of rawRequest.
        byte[] buffer = new byte[available];
        log.debug("Request is {} bytes ", available);
        clientSocket.getInputStream().read(buffer);

        this.rawRequest = new String(buffer, "UTF-8");
        requestBody = "";
        String[] lines = rawRequest.split("\r\n");

        StringBuilder reqBuilder = new StringBuilder();
        boolean headersSet = false;
        for (String line : lines) {
            // The first empty line flips headersSet. Before it every line is kept as a header;
            // after it every line, empty ones included, is appended to the body.
            if (!"".equals(line) && !headersSet) {
                headers.add(line);
                if (line.substring(0, 4).equalsIgnoreCase("POST")) {
                    intendedPostAction = line.substring(5).replace("HTTP/1.1", "").trim();
                    intendedMethod = "POST";
                    log.debug("intendedPostAction: {}", intendedPostAction);
                    // For POST the body is everything after the first CRLFCRLF, trimmed, and taken
                    // from the raw text rather than from the split lines, so its line breaks are
                    // kept.
                    int firstDoubleLineBreakPos = rawRequest.indexOf("\r\n\r\n");
                    requestBody = this.rawRequest.substring(firstDoubleLineBreakPos).trim();
                }
                if (line.substring(0, 3).equalsIgnoreCase("GET")) {
                    intendedPostAction = line.substring(4).replace("HTTP/1.1", "").trim();
                    intendedMethod = "GET";
                    log.debug("intendedPostAction: {}", intendedPostAction);
                }
                if (line.substring(0, 7).equalsIgnoreCase("OPTIONS")) {
                    intendedPostAction = line.substring(8).replace("HTTP/1.1", "").trim();
                    intendedMethod = "OPTIONS";
                    log.debug("intendedPostAction: {}", intendedPostAction);
                }
            } else if (!headersSet) {
                headersSet = true;
            } else {
                reqBuilder.append(line);
            }
        }

        // request differs from requestBody here: it is the body lines concatenated without their
        // CRLFs.
        request = reqBuilder.toString();
        log.debug("Raw Request Body Is Found As {}", requestBody);
    }

    private String getHeadersAsString() {
        StringBuilder sb = new StringBuilder();
        for (String s : headers) {
            sb.append(s).append('\r').append('\n');
        }

        return sb.toString();

    }
    
    /**
     * A failure to close is ignored: by this point the response has been written or abandoned, and
     * nothing else uses the socket.
     */
    private void closeConnection(){
        try {
            log.debug("Closing connection with {} ", clientSocket);
            clientSocket.close();
        } catch (IOException ex) {
        }
    }

    /**
     * Returns true only when the file is not writable and its DOS read-only attribute is set. A
     * writable file, or an IOException while reading the attributes, gives false.
     */
    private boolean isReadOnlyFile(Path file) {
        boolean ret;
        if (!file.toFile().canWrite()) {
            try {
                DosFileAttributes dosAttr = Files.readAttributes(file, DosFileAttributes.class);
                ret = dosAttr.isReadOnly();
            } catch (IOException ex) {
                ret = false;
            }
        } else {
            ret = false;
        }

        return ret;

    }
    
    /**
     * Writes the five CORS headers from the instance fields. run may already have replaced the
     * origin and allowed-headers values with those of the request, so these lines echo the
     * caller's own Origin.
     */
    private void sendAllowAccessHeaders(){
        outStream.write("Access-Control-Allow-Origin: "+ accessControlAllowOriginValue +"\r\n");
        outStream.write("Access-Control-Allow-Methods: "+ accessControlAllowMethodsValue +"\r\n");
        outStream.write("Access-Control-Allow-Headers: "+ accessControlAllowHeadersValue + "\r\n");
        outStream.write("Access-Control-Max-Age: " + accessControlMaxAgeValue + "\r\n"); //pre-flight request cache
        outStream.write("Access-Control-Allow-Credentials: " + accessControlAllowCredentialsValue + "\r\n");
    }

    
    /**
     * Delegates to the String overload, turning the numeric code into text.
     */
    private void send(int statusCode, String statusMessage, ArrayList<String> headerArr, String content) throws UnsupportedEncodingException {
        send(String.valueOf(statusCode), statusMessage, headerArr, content);
    }
    
    /**
     * Writes a relayed upstream response: the given status line, the Content-Type lines from
     * headerArr, a recomputed Content-Length, the CORS headers and the body. It then closes the
     * writer and the socket, so nothing can follow it on this connection.
     */
    private void send(String statusCode, String statusMessage, ArrayList<String> headerArr, String content) throws UnsupportedEncodingException {
        outStream.write("HTTP/1.1 " + statusCode + " " + statusMessage + "\r\n");
        // Content-Length is derived from this trimmed text plus one newline, e.g. '  ok ' becomes
        // 'ok\n', 3 bytes. The length must be computed after this reassignment so the header
        // matches what is written.
        content = content.trim() + "\n";

        // Only Content-Type is copied. An upstream Content-Length or Transfer-Encoding would no
        // longer describe the body, which was decoded to text and may have been edited. Other
        // upstream headers are dropped as well.
        for (String hLine : headerArr) {
            if (hLine.contains("Content-Type")) {
                outStream.write(hLine + "\r\n");
            }
        }
        try {
            // outStream encodes as UTF-8, so the UTF-8 byte count here equals the number of body
            // bytes the client will read.
            outStream.write("Content-Length: " + content.getBytes("UTF-8").length + "\r\n");
        } catch (UnsupportedEncodingException ex){}
        sendAllowAccessHeaders();
        outStream.write("\r\n");
        outStream.write(content);
        // The writer is created with autoflush, but autoflush does not apply to write(). The whole
        // response reaches the socket when close flushes it, which must happen before
        // closeConnection.
        outStream.close();
        closeConnection();
    }
    
    /**
     * Writes a local XML response with the status line for 200 or 500. Any other code is reported
     * as 520. The headers are a fixed Content-Type, Server, CORS, Date, Connection: close and
     * Content-Length. Like the other send, it closes the writer and socket.
     */
    private void send(int status,String content) throws UnsupportedEncodingException {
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
        
        // Same length rule as the relay send: trimmed body plus one newline, counted in UTF-8
        // bytes below.
        content=content.trim()+"\n";
        outStream.write("Content-Type: text/xml; charset=UTF-8\r\n");
        outStream.write("Server: ceresESignServer\r\n");
        sendAllowAccessHeaders();
        outStream.write("Date:" + new java.util.Date() + "\r\n");
        outStream.write("Connection: close\r\n");

        try {
            outStream.write("Content-Length: " + content.getBytes("UTF-8").length + "\r\n");

        } catch (UnsupportedEncodingException ex) {
            
        }
        outStream.write("\r\n");
        outStream.write(content);
        outStream.close();
        closeConnection();
    }
    
    /**
     * Wraps value in an element of that name, e.g. createNode("tc1", "123") gives
     * '<tc1>123</tc1>'. The value is inserted as is, and a null value becomes the text 'null'.
     */
    private String createNode(String node,String value){
         return  "<"+node+">"+value+"</"+node+">";
    }
    
    /**
     * Status probe reply, also used as the success reply of setTcForUpdates. It reports when the
     * running ProxyServer instance started, via workingSince.
     */
    private String getHeartBeatSuccessMessage() {
        return "<root>\n"+
                "<who>ProxyServer.java</who>\n"+
                "<status>success</status>\n"+
                "<version>101</version>\n"+
                "  <status_code>1</status_code>\n"+
                "<from>"+ProxyServer.getInstance().workingSince+"</from>\n"+
                "<bpm>90</bpm>\n"+
                "</root>";
    }
    
     /**
      * Reply to /xml/icraProConnection when a connection exists and the tables are in place.
      */
     private String getIcraProConnectionSuccessMessage() {
        return "<root>\n"+
                "<who>icraProConnection</who>\n"+
                "<message>başarılı</message>\n"+
                "<status>success</status>\n"+
                "<status_code>1</status_code>\n"+
                "<from>"+ProxyServer.getInstance().workingSince+"</from>\n"+
                "<bpm>90</bpm>\n"+
                "</root>";
    }
         /**
          * Same shape as the success reply but with status Error, status_code 0 and the given text
          * as message. It carries either a fixed connection text or the exception text returned by
          * tabloKontrolleri.
          */
         private String getIcraProConnectionErrorMessage(String message) {
        return "<root>\n"+
                "<who>icraProConnection</who>\n"+
                "<message>"+message+"</message>\n"+
                "<status>Error</status>\n"+
                "<status_code>0</status_code>\n"+
                "<from>"+ProxyServer.getInstance().workingSince+"</from>\n"+
                "<bpm>90</bpm>\n"+
                "</root>";
    }
    /**
     * Reply for missing or unusable input. field names the offending items and goes into
     * error_description, under a fixed title saying the sent XML has empty fields.
     */
    private String getFieldErrorMessage(String field){
      return "<root>\n"+
"<status>fail</status><status_code>0</status_code><error_title>Gönderilen xml de boş alanlar var.</error_title><error_description>"+field+"</error_description></root>"; 
        
    }

    /**
     * Reply to /xml/killyourself. run sends it first and only then exits the JVM.
     */
    private String getExitSuccessMessage() {
        return "<root>\n"
                + "  <status>success</status>\n"
                + "  <status_code>1</status_code>\n"
                + "  <exit>ProxyServer.java ends.</exit>\n"
                + "</root>";

    }

    /**
     * Turns an exception into the fault XML returned with status 500 or in place of a result. It
     * carries the message, toString and one <trace> element per stack frame, e.g. '<trace>at
     * a.B.c(B.java:10)</trace>'.
     */
    private String getExceptionAsFaultXML(Exception e) {
        log.debug("writing exception to outputstream");

        StringBuilder detailS = new StringBuilder();
        for (StackTraceElement ste : e.getStackTrace()) {
            detailS.append("\n    <trace>at ")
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

        // A ResponseParseException also carries the response text that could not be parsed, which
        // is added so the client sees what came back.
        if (e instanceof ResponseParseException) {
            ret += "<original_message>" + ((ResponseParseException) e).getActualResponse() + "</original_message>\n";
        }

        ret += "</root>";
        return ret;
    }
    
     /**
      * Generic success reply with a human-readable detail, used by the update branches to report
      * which card was changed.
      */
     private String getDetailedSuccessMessage(String detail)  {
        return "<root>\n"+
"  <status>success</status>\n"+
"  <status_code>1</status_code>\n"+
"  <detail>"+detail+"</detail>\n"+
"</root>";
    }
     /**
      * Success reply carrying data: the insert branches pass a fixed text, and getList passes its
      * concatenated item nodes.
      */
     private String getDataSuccessMessage(String data) {
        return "<root>\n" +
"  <status>success</status>\n" +
"  <status_code>1</status_code>\n" +
"  <data>"+data+"</data>\n" +
"</root>";
    }

    private String getB64SignedFileSuccessMessage(String detail,File f,String mimeType) throws IOException {
        return "<root>\n"
                + "<status>success</status>\n"
                + "<status_code>1</status_code>\n"
                + "<file>"+Base64.encode(FileUtils.readFileToByteArray(f))+"</file>\n"
                + "<mimeType>"+mimeType+"</mimeType>"
                + "<detail>"+detail+"</detail>\n"
                + "</root>";
    }
    /**
     * Returns signed message bytes Base64-encoded in <msg>, the reply of /xml/mesajImzala.
     */
    private String getB64SignedSuccessMessage(byte[] f) throws IOException {
        return "<root>\n"
                + "<status>success</status>\n"
                + "<status_code>1</status_code>\n"
                + "<msg>"+Base64.encode(f)+"</msg>\n"
                + "</root>";
    }

    /**
     * Returns only the absolute path of the signed file, not its content, since the file stays
     * beside the original on this machine.
     */
    private String getLocalSignedFileSuccessMessage(String detail,File f) {
        return "<root>\n"
                + "<status>success</status>\n"
                + "<status_code>1</status_code>\n"
                + "<file>"+f.getAbsolutePath()+"</file>\n"
                + "<detail>"+detail+"</detail>\n"
                + "</root>";
    }

    /**
     * Builds a token request from the static Transmitter.token and hash and from the serial of the
     * last certificate ProxyServer signed with. Brackets are stripped from the serial, e.g.
     * '[12345]' becomes '12345'. signedLoginData is sent Base64-encoded, so a certificate must
     * have been used before this is called.
     */
    private String getTokenRequestFromCert(byte[] signedLoginData) {
        return "<root>\n"
                + "<auth>\n"
                + "<token>" + Transmitter.token + "</token>\n"
                + "<verification>" + Transmitter.hash + "</verification>\n"
                + "</auth>\n"
                + "<data>\n"
                + "<tc>" + ProxyServer.getInstance().lastSignedCertificate.getCertSerial().replace("[", "").replace("]", "").trim() + "</tc>"
                + "<code>" + Base64.encode(signedLoginData) + "</code>\n"
                + "</data>\n"
                + "</root>";
    }

    /**
     * Same envelope as getTokenRequestFromCert, but it carries a session id and the Base64-encoded
     * login URL instead of signed login data.
     */
    private String getTokenRequestFromJSessionId(String jSessionId, String loginUrl) {
        return "<root>\n"
                + "<auth>\n"
                + "<token>" + Transmitter.token + "</token>\n"
                + "<verification>" + Transmitter.hash + "</verification>\n"
                + "</auth>\n"
                + "<data>\n"
                + "<tc>" + ProxyServer.getInstance().lastSignedCertificate.getCertSerial().replace("[", "").replace("]", "").trim() + "</tc>"
                + "<jsessionId>" + jSessionId + "</jsessionId>\n"
                + "<loginUrl>" + Base64.encode(loginUrl) + "</loginUrl>\n"
                + "</data>\n"
                + "</root>";
    }

    /**
     * Request lifecycle. Open the writer, parse the request, and adopt Origin and requested
     * headers for CORS. Refuse untrusted origins with 403. Then dispatch on method and path. Local
     * branches set result, which is sent with 200 at the end. The forwarding branch sends its own
     * response and returns, and any exception becomes a 500 fault XML. /xml/killyourself exits the
     * JVM after the reply.
     */
    @Override
    public void run() {
        log.debug("\n\nNEW CONNECTION FROM UyapApi: Running connection thread");

        try {
            // Without a writer no response can be sent, so the socket is closed and the thread
            // ends.
            outStream = new PrintWriter(new OutputStreamWriter(clientSocket.getOutputStream(), "UTF8"), true);

        } catch (Exception ex) {
            log.error("Connection gone!", ex);
            closeConnection();
            return;
        }

        try {
            // Any parse failure, including a stream ending early or a bad Content-Length, closes
            // the socket without a reply.
            getRequest();
        } catch (Exception ex) {
            log.debug("Getting request error",ex);
            closeConnection();
            return;
        }

        // Used only by the tokenDurum and dokumanImzala branches, which pass the request on
        // through it.
        Transmitter transmitter = new Transmitter();

        String result = "";
        Boolean exitSystemAfterSend = false;


        for (String line : headers) {
            if (line.regionMatches(true, 0, "Origin:", 0, 7)) {
                accessControlAllowOriginValue = parseHeaderValueFromHeaderLine(line);
            }
            // Case-sensitive substring test. The requested headers are echoed back in
            // Access-Control-Allow-Headers.
            if (line.contains("Access-Control-Request-Headers")) {
                accessControlAllowHeadersValue = parseHeaderValueFromHeaderLine(line);
            }
        }
        if (!"*".equals(accessControlAllowOriginValue) && !TRUSTED_ORIGINS.contains(accessControlAllowOriginValue)) {
            log.debug("Request from the untrusted origin {} refused", accessControlAllowOriginValue);
            // Written directly, without CORS headers, so a browser reports the refusal as a CORS
            // failure as well as a 403.
            outStream.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
            outStream.close();
            closeConnection();
            return;
        }

        try {
            // OPTIONS is tested before any path, so a preflight for any target, forwarded ones
            // included, is answered here with an empty 200 and the CORS headers.
            if (intendedMethod.equalsIgnoreCase("OPTIONS")) {
                send(200, "");
            } else if (intendedPostAction.equalsIgnoreCase("/xml/killyourself")) {
                log.debug("Closing system, killyourself request");
                // Only a flag: the exit happens after send(200, result) at the end of run, so the
                // client still receives the reply.
                exitSystemAfterSend = true;
                result = getExitSuccessMessage();
            } else if (intendedPostAction.equalsIgnoreCase("/xml/heartbeat")) {
                result = getHeartBeatSuccessMessage();
            } else if (intendedPostAction.equalsIgnoreCase("/xml/sendIcraPro")) {
                // Returns a fixed success reply without touching the database.
                result = "<root>\n  <status>success</status>\n  <status_code>1</status_code>\n</root>";
            } else if (intendedPostAction.equalsIgnoreCase("/xml/tokenDurum")) {
                // Passes the request body on through Transmitter under the tokenDurum action, and
                // returns its answer as result.
                result = transmitter.directProxy(request, "/xml/tokenDurum");
            } else if (intendedPostAction.equalsIgnoreCase("/xml/icraProConnection")) {


            // Exceptions from connectIcraPro are not caught here and reach the outer catch, which
            // answers 500. Only a null connection gets the connection-error reply.
            Connection conn=connectIcraPro();
            if(conn==null){
                result = getIcraProConnectionErrorMessage("İcraPro bağlantı başarısız");  
            }else{
                 result = getIcraProConnectionSuccessMessage();
                    try{
                       // Creates the five tables on first success. The message returned on failure
                       // becomes the error reply, because tabloKontrol is false then.
                       String sonuc1= tabloKontrolleri();
                       log.debug("MYSQL CREATE TABLES RESULT _ "+sonuc1);
                       if(!tabloKontrol){ result = getIcraProConnectionErrorMessage(sonuc1); }
                }catch(Exception exc){
                    log.debug("MYSQL CREATE TABLES tabloKontrolleri FAİL _ "+exc.toString());
                    result = getIcraProConnectionErrorMessage(exc.toString());  
                }
                
            }
           
            }else if (intendedPostAction.equalsIgnoreCase("/xml/setTcForUpdates")) {
             // Stores the tc node of the body in tc.ini in the working directory. PrintWriter
             // truncates an existing file, so the file holds only this value.
             String tc=Common.getNodeValue("tc", request);
             PrintWriter writer = new PrintWriter("tc.ini", "UTF-8");
             writer.println(tc);
             writer.close();
             result = getHeartBeatSuccessMessage();
            }else if (intendedPostAction.equalsIgnoreCase("/xml/setDosyaEsasNo")) {
            // Common pattern of the database branches. The b64Xml node holds Base64 of an XML
            // fragment, decoded as latin1 so that each byte becomes one char without failure.
            String b64Xml=Common.getNodeValue("b64Xml",request);
            String xml=new String(Base64.decode(b64Xml.trim()),Charset.forName("latin1"));
            // The decoded fragment may have several top-level nodes, so it is wrapped in one root
            // before the getNodeValueLatin lookups.
            xml="<root>"+xml+"</root>";
            System.out.println("DECODED");
            System.out.println(xml);
            String kartId=Common.getNodeValueLatin("kartId",xml);
            String dosyaEsasNo=Common.getNodeValueLatin("dosyaEsasNo",xml);
            String icraDairesi=Common.getNodeValueLatin("icraDairesi",xml);
            // Target database defaults to fazil2. An icraproKlasor node in the request names
            // another one, which is quoted as an identifier below.
            String selecteddb="fazil2";
            if(Common.HasNode("icraproKlasor",xml)){
            selecteddb=Common.getNodeValueLatin("icraproKlasor",xml);
            }
            // Both values are required; a missing or empty one answers with the field error
            // instead of touching the database.
            if(kartId!=null && !kartId.isEmpty() && dosyaEsasNo!=null && !dosyaEsasNo.isEmpty()){
                  try{
              Connection conn=connectIcraPro();
              // the database name comes from the request, so it is quoted as an identifier
              String quotedDb="`"+selecteddb.replace("`","``")+"`";
               
                 // When icraDairesi is present, the office column a_icradar is updated along with
                 // the file number.
                 if(Common.HasNode("icraDairesi",xml)){
                       String query = "update "+quotedDb+".aicra set a_icdosno = ? , a_icradar = ?  where aicram_id = ?";
                       PreparedStatement preparedStmt = conn.prepareStatement(query);
                       preparedStmt.setString (1, dosyaEsasNo);
                       preparedStmt.setString (2, icraDairesi); 
                       // A non-numeric kartId throws NumberFormatException, caught below and
                       // returned as fault XML.
                       preparedStmt.setInt    (3, Integer.parseInt(kartId));
                       preparedStmt.executeUpdate(); 
                       System.out.print("DosyaEsasNo Update Başarılı");
                       result = getDetailedSuccessMessage(kartId+" numaralı karta "+dosyaEsasNo+" no eklendi.");
                
                }else{
                       // Without icraDairesi only the file number changes, and a_icradar keeps its
                       // stored value.
                       String query = "update "+quotedDb+".aicra set a_icdosno = ?  where aicram_id = ?";
                       PreparedStatement preparedStmt = conn.prepareStatement(query);
                       preparedStmt.setString (1, dosyaEsasNo);
                       preparedStmt.setInt    (2, Integer.parseInt(kartId));
                       preparedStmt.executeUpdate(); 
                       System.out.print("DosyaEsasNo Update Başarılı");
                       result = getDetailedSuccessMessage(kartId+" numaralı karta "+dosyaEsasNo+" no eklendi.");

               }
                 
              }catch (Exception e) {
                 System.out.print("DosyaEsasNo Update Başarısız !!!");
                 // Any SQL or number failure of this branch is returned as fault XML with status
                 // 200, since result is sent normally.
                 result = getExceptionAsFaultXML(e); 
              }
        }else{
          result = getFieldErrorMessage("kartId , dosyaEsasNo");
         } 
      }else if (intendedPostAction.equalsIgnoreCase("/xml/setMTSDosyaNo")) {
            // Same decoding as setDosyaEsasNo, but this branch always writes to the unqualified
            // aicra table of the connection's current database.
            String b64Xml=Common.getNodeValue("b64Xml",request);
            String xml=new String(Base64.decode(b64Xml.trim()),Charset.forName("latin1"));
            xml="<root>"+xml+"</root>";
            System.out.println("DECODED");
            System.out.println(xml);
            String aicraId=Common.getNodeValueLatin("aicraId",xml);
            String mtsDosyaNo=Common.getNodeValueLatin("mtsDosyaNo",xml);
            String icraDairesi=Common.getNodeValueLatin("icraDairesi",xml);
            
            if(aicraId!=null && !aicraId.isEmpty() && mtsDosyaNo!=null && !mtsDosyaNo.isEmpty()){
                  try{
              Connection conn=connectIcraPro();
               
                 if(Common.HasNode("icraDairesi",xml)){
                       // Sets the MTS file number and office in one statement, keyed by the
                       // numeric card id aicram_id.
                       String query = "update aicra set mts_dos_no = ? , a_icradar = ?  where aicram_id = ?";
                       PreparedStatement preparedStmt = conn.prepareStatement(query);
                       preparedStmt.setString (1, mtsDosyaNo);
                       preparedStmt.setString (2, icraDairesi); 
                       preparedStmt.setInt    (3, Integer.parseInt(aicraId));
                       preparedStmt.executeUpdate(); 
                       System.out.print("MTSDosyaNo Update Başarılı");
                       result = getDetailedSuccessMessage(aicraId+" aicralı karta "+icraDairesi+" ve MTS No"+mtsDosyaNo+" eklendi.");
                
                }else{
                       String query = "update aicra set mts_dos_no = ?  where aicram_id = ?";
                       PreparedStatement preparedStmt = conn.prepareStatement(query);
                       preparedStmt.setString (1, mtsDosyaNo);
                       preparedStmt.setInt    (2, Integer.parseInt(aicraId));
                       preparedStmt.executeUpdate(); 
                       System.out.print("MTSDosyaNo Update Başarılı");
                       result = getDetailedSuccessMessage(aicraId+" aicralı karta MTS No"+mtsDosyaNo+" eklendi.");

               }
                 
              }catch (Exception e) {
                 System.out.print("MTSDosyaNo Update Başarısız !!!");
                 result = getExceptionAsFaultXML(e); 
              }
        }else{
          result = getFieldErrorMessage("aicraId , mtsDosyaNo");
         } 
      }else if (intendedPostAction.equalsIgnoreCase("/xml/setDosyaEsasNoByUyapDosyaId")) {
            // Keyed by uyap_dosya_id instead of the card id: the value is bound as a string, and
            // every row carrying it is updated.
            String b64Xml=Common.getNodeValue("b64Xml",request);
            String xml=new String(Base64.decode(b64Xml.trim()),Charset.forName("latin1"));
            xml="<root>"+xml+"</root>";
            System.out.println("DECODED");
            System.out.println(xml);
            String dosyaEsasNo=Common.getNodeValueLatin("dosyaEsasNo",xml);
            String uyapDosyaId=Common.getNodeValueLatin("uyapDosyaId",xml);
            if(dosyaEsasNo!=null && !dosyaEsasNo.isEmpty() && uyapDosyaId!=null && !uyapDosyaId.isEmpty()){
            
                  try{
              Connection conn=connectIcraPro();
               
                       // The update count from executeUpdate is not read, so the success text is
                       // returned even when no row had that id.
                       String query = "update aicra set a_icdosno = ? "+"  where uyap_dosya_id = ?";
                       PreparedStatement preparedStmt = conn.prepareStatement(query);
                       preparedStmt.setString (1, dosyaEsasNo);
                       preparedStmt.setString (2, uyapDosyaId); 
                       preparedStmt.executeUpdate(); 
                       System.out.print("DosyaEsasNo Update Başarılı");
                       result = getDetailedSuccessMessage(uyapDosyaId+" uyap dosya idli karta Dosya no"+dosyaEsasNo+" eklendi.");
                  }catch (Exception e) {
                       System.out.print("DosyaEsasNo Update Başarısız !!!");
                       result = getExceptionAsFaultXML(e); 
                  }
        }else{
          result = getFieldErrorMessage("uyapDosyaId , dosyaEsasNo");
         } 
      }else if (intendedPostAction.equalsIgnoreCase("/xml/setUyapDosyaId")) {
            // Stores the given uyap_dosya_id on the card; this is the key the previous branch
            // later uses to find the card.
            String b64Xml=Common.getNodeValue("b64Xml",request);
            String xml=new String(Base64.decode(b64Xml.trim()),Charset.forName("latin1"));
            xml="<root>"+xml+"</root>";
            System.out.println("DECODED");
            System.out.println(xml);
            String aicraId=Common.getNodeValueLatin("aicraId",xml);
            String uyapDosyaId=Common.getNodeValueLatin("uyapDosyaId",xml);
            if(aicraId!=null && !aicraId.isEmpty() && uyapDosyaId!=null && !uyapDosyaId.isEmpty()){
                  try{
              Connection conn=connectIcraPro();
               
                       String query = "update aicra set uyap_dosya_id = ?  where aicram_id = ?";
                       PreparedStatement preparedStmt = conn.prepareStatement(query);
                       preparedStmt.setString (1, uyapDosyaId); 
                       preparedStmt.setInt    (2, Integer.parseInt(aicraId));
                       preparedStmt.executeUpdate(); 
                       System.out.print("uyapDosyaId Update Başarılı");
                       result = getDetailedSuccessMessage(aicraId+" aicralı karta uyap dosya no "+uyapDosyaId+" eklendi.");
                  }catch (Exception e) {
                       System.out.print("uyapDosyaId Update Başarısız !!!");
                       result = getExceptionAsFaultXML(e); 
                  }
        }else{
          result = getFieldErrorMessage("aicraId , uyapDosyaId");
         } 
            
        }else if (intendedPostAction.equalsIgnoreCase("/xml/mernis")) {

           // Civil registry record. The fields are read from the decoded fragment, looked up, and
           // inserted as one mernis row tied to a card and, when found, a debtor.
           String b64Xml=Common.getNodeValue("b64Xml",request);
           String xml=new String(Base64.decode(b64Xml.trim()),Charset.forName("latin1"));
           xml="<root>"+xml+"</root>";
           System.out.println("DECODED");
           System.out.println(xml);
            String adresTipi=Common.getNodeValueLatin("adresTipi",xml);
            String kartId=Common.getNodeValueLatin("kartId",xml);
            String dosyaEsasNo=Common.getNodeValueLatin("dosyaEsasNo",xml);
            String beyanTarihi=Common.getNodeValueLatin("beyanTarihi",xml);
            String tasinmaTarihi=Common.getNodeValueLatin("tasinmaTarihi",xml);
            String mahalle=Common.getNodeValueLatin("mahalle",xml);
            // The tag names differ from the variable names in places: caddesokak, adi, soyadi,
            // verNedeni, verIl and verTarih must be sent exactly as written here.
            String caddeSokak=Common.getNodeValueLatin("caddesokak",xml);
            String disKapiNo=Common.getNodeValueLatin("disKapiNo",xml);
            String il=Common.getNodeValueLatin("il",xml);
            String ilce=Common.getNodeValueLatin("ilce",xml);
            String tcKimlikNo=Common.getNodeValueLatin("tcKimlikNo",xml);
            String cinsiyeti=Common.getNodeValueLatin("cinsiyeti",xml);
            String ad=Common.getNodeValueLatin("adi",xml);
            String soyad=Common.getNodeValueLatin("soyadi",xml);
            String babaAdi=Common.getNodeValueLatin("babaAdi",xml);
            String anaAdi=Common.getNodeValueLatin("anaAdi",xml);
            String dogumYeri=Common.getNodeValueLatin("dogumYeri",xml);
            String dogumTarihi=Common.getNodeValueLatin("dogumTarihi",xml);
            String mahakoy=Common.getNodeValueLatin("mahakoy",xml);
            String nufKayIl=Common.getNodeValueLatin("nufKayIl",xml);
            String nufKayIlce=Common.getNodeValueLatin("nufKayIlce",xml);
            String ciltNo=Common.getNodeValueLatin("ciltNo",xml);
            String aileSiraNo=Common.getNodeValueLatin("aileSiraNo",xml);
            String siraNo=Common.getNodeValueLatin("siraNo",xml);
            String cuzdanSeri=Common.getNodeValueLatin("cuzdanSeri",xml);
            String cuzdanNo=Common.getNodeValueLatin("cuzdanNo",xml);
            String dini=Common.getNodeValueLatin("dini",xml);
            String verilmeNedeni=Common.getNodeValueLatin("verNedeni",xml);
            String verildigiIl=Common.getNodeValueLatin("verIl",xml);
            String verildigiTarih=Common.getNodeValueLatin("verTarih",xml);
            String icKapiNo=Common.getNodeValueLatin("icKapiNo",xml);
            String tescilTarihi=Common.getNodeValueLatin("tescilTarihi",xml);
            String islemiGerceklestireninAdiSoyadi=Common.getNodeValueLatin("islemiGerceklestireninAdiSoyadi",xml);
            String birimAdidosyaNo=Common.getNodeValueLatin("birimAdidosyaNo",xml);

            // Rejected only when both identifiers are absent. An empty kartId with a file number
            // still goes on to the lookup below.
            if (dosyaEsasNo == null  && kartId == null) {
                result = getFieldErrorMessage("dosyaEsasno,kartId");             
            }else{
             
                  try{
              Connection conn=connectIcraPro();
              
              // A missing or empty kartId is resolved from the file number first and the TC
              // second, and becomes null if neither matches.
              if(kartId==null  || kartId.isEmpty()){
                  kartId=getKartId(dosyaEsasNo,tcKimlikNo);
              }
              // Runs before the null check, so a failed card lookup still costs a query; with a
              // null card id nothing matches and bicraId is 0.
              int bicraId=getBicraId(kartId,tcKimlikNo,ad,soyad);
              if (kartId!=null){
                     // tarih is filled by now() inside the statement, so the ? after ilce binds
                     // tckimlikno as parameter 10, and bicra_id is parameter 34.
                     String query = " insert into mernis (aicra_id, adres_tipi, beyan_tarihi, tasinma_tarihi,mahalle,cadde_sokak,dis_kapi_no,il,ilce,tarih,tckimlikno,ad,soyad,nuf_baba_adi,nuf_ana_adi,nuf_dogum_yeri,nuf_dogum_tarihi,nuf_mahalle_koy,nuf_il,nuf_ilce,nuf_ciltno,nuf_ailesirano,nuf_sirano,nuf_cuzdanserino,nuf_cuzdanno,dini,verilme_nedeni,verildigi_il,verildigi_tarih,ic_kapi_no,tescil_tarihi,islemi_gerceklestirenin_adi_soyadi,birim_adi_dosyano,cinsiyeti,bicra_id)"
                             + " values (?, ?, ?, ?, ?, ?, ?, ?,?, now(),?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?)";

                     PreparedStatement preparedStmt2 = conn.prepareStatement(query);
                     preparedStmt2.setInt    (1, Integer.parseInt(kartId));preparedStmt2.setString (2, adresTipi); 
                      
                     // Each date is parsed on its own: a bad or missing value stores NULL for that
                     // column instead of failing the whole insert.
                     try {
                        java.sql.Date beyanTarih = setDateForMysql(beyanTarihi);
                        preparedStmt2.setDate  (3, beyanTarih);
                     } catch (Exception ex) {
                           System.out.println("Tarih bozuk beyan tarihi eklenmedi . " + beyanTarihi); 
                           preparedStmt2.setDate  (3, null);
                    }
                    try {
                         java.sql.Date tasinmaTarih=setDateForMysql(tasinmaTarihi);
                         preparedStmt2.setDate  (4, tasinmaTarih);
                    } catch (Exception ex) {
                        System.out.println("Tarih bozuk tasinma tarihi eklenmedi . " + tasinmaTarihi); 
                        preparedStmt2.setDate  (4, null);
                    }
                           
                     preparedStmt2.setString (5, mahalle);preparedStmt2.setString (6, caddeSokak);
                     preparedStmt2.setString (7, disKapiNo);preparedStmt2.setString (8, il);
                     preparedStmt2.setString (9, ilce);
                     preparedStmt2.setString (10, tcKimlikNo);
                     preparedStmt2.setString (11, ad);preparedStmt2.setString (12, soyad);
                     preparedStmt2.setString (13, babaAdi);
                     preparedStmt2.setString (14, anaAdi);
                     preparedStmt2.setString (15, dogumYeri);
                     try {
                            java.sql.Date dogumTarih=setDateForMysql(dogumTarihi);
                            preparedStmt2.setDate  (16, dogumTarih);
                       } catch (Exception ex) {
                            System.out.println("Tarih bozuk dogumTarihi eklenmedi . " + dogumTarihi);
                          preparedStmt2.setDate  (16,null);
                       }
                        
                     preparedStmt2.setString (17, mahakoy);
                     preparedStmt2.setString (18, nufKayIl);preparedStmt2.setString (19, nufKayIlce);
                     preparedStmt2.setString (20, ciltNo);
                     preparedStmt2.setString (21, aileSiraNo);
                     preparedStmt2.setString (22, siraNo);
                     preparedStmt2.setString (23, cuzdanSeri);
                     preparedStmt2.setString (24, cuzdanNo);
                     preparedStmt2.setString (25, dini);
                     preparedStmt2.setString (26, verilmeNedeni);
                    
                     preparedStmt2.setString (27, verildigiIl);
                     try{
                     java.sql.Date verildigi_Tarih=setDateForMysql(verildigiTarih);
                     preparedStmt2.setDate  (28, verildigi_Tarih);
                     } catch (Exception ex) {
                                System.out.println("Tarih bozuk verildigiTarih eklenmedi . " + verildigiTarih); 
                                 preparedStmt2.setDate  (28, null);
                     }   
                     preparedStmt2.setString (29, icKapiNo);
                     try {
                             java.sql.Date tescil_Tarihi=setDateForMysql(tescilTarihi);
                            preparedStmt2.setDate  (30, tescil_Tarihi);
                     } catch (Exception ex) {
                              System.out.println("Tarih bozuk tescilTarihi eklenmedi . " + tescilTarihi); 
                              preparedStmt2.setDate  (30, null);
                     }
                     preparedStmt2.setString (31, islemiGerceklestireninAdiSoyadi);
                             
                      preparedStmt2.setString (32, birimAdidosyaNo);
                      preparedStmt2.setString (33, cinsiyeti);
                      // The debtor id from getBicraId, 0 when no bicra row matched by TC or name.
                      preparedStmt2.setInt (34, bicraId);
                      preparedStmt2.execute();
                 
                  // Sent with status 200 at the end of run; a failure in the insert replaces this
                  // with fault XML.
                  result = getDataSuccessMessage("Veriler başarıyla aktarıldı");
              }else{
              result = getFieldErrorMessage("İcraPro kart numarası bulunamadı");    
               }
             
              }catch (Exception ex) {
                  System.out.println(ex);
                 result = getExceptionAsFaultXML(ex); 
              }
        }
      }else if (intendedPostAction.equalsIgnoreCase("/xml/ssk")) {
            // Social insurance record, handled like mernis: decode, resolve the card, find the
            // debtor, insert one ssk row.
            String b64Xml=Common.getNodeValue("b64Xml",request);
            String xml=new String(Base64.decode(b64Xml.trim()),Charset.forName("latin1"));
            xml="<root>"+xml+"</root>";
             System.out.println("DECODED");
             System.out.println(xml);
            String kartId=Common.getNodeValueLatin("kartId",xml);
            String dosyaEsasNo=Common.getNodeValueLatin("dosyaEsasNo",xml);
            String tcKimlikNo=Common.getNodeValueLatin("tcKimlikNo",xml);
            String ad=Common.getNodeValueLatin("adi",xml);
            String soyad=Common.getNodeValueLatin("soyadi",xml);
            String ilk_soyad=Common.getNodeValueLatin("ilkSoyadi",xml);
            String anne_adi=Common.getNodeValueLatin("anneAdi",xml);
            String baba_adi=Common.getNodeValueLatin("babaAdi",xml);
            String dogum_yeri=Common.getNodeValueLatin("dogumYeri",xml);
            String dogum_tarihi=Common.getNodeValueLatin("dogumTarihi",xml);
            String is_yeri_unvani=Common.getNodeValueLatin("isYeriUnvani",xml);
            String is_yeri_adresi=Common.getNodeValueLatin("isYeriAdresi",xml);
            String is_yeri_il=Common.getNodeValueLatin("isYeriIl",xml);
            String is_yeri_sicil=Common.getNodeValueLatin("isYeriSicil",xml);
            String donem_yil_ay=Common.getNodeValueLatin("donemYilAy",xml);
            String durum=Common.getNodeValueLatin("durum",xml);
            String sicil_no=Common.getNodeValueLatin("sicilNo",xml);
            String ilk_ise_giris_tarihi=Common.getNodeValueLatin("ilkIseGirisTarihi",xml);
            String son_ise_giris_tarihi=Common.getNodeValueLatin("sonIseGirisTarihi",xml);
            String son_isten_cikis_tarihi=Common.getNodeValueLatin("sonIstenCikisTarihi",xml);
            String odeme=Common.getNodeValueLatin("odeme",xml);
            String aylik_baglama_tarihi=Common.getNodeValueLatin("aylikBaglamaTarihi",xml);
            // Same rule as mernis: rejected only when both identifiers are absent.
            if (dosyaEsasNo == null  && kartId == null) {
                result = getFieldErrorMessage("dosyaEsasno,kartId");             
            }else{
                  try{
              Connection conn=connectIcraPro();
                  if(kartId==null  || kartId.isEmpty()){
                        kartId=getKartId(dosyaEsasNo,tcKimlikNo);
                  }
                   int bicraId=getBicraId(kartId,tcKimlikNo,ad,soyad);
                   if (kartId!=null){
                             // 21 bound values, then now() for tarih, then bicra_id as parameter
                             // 22.
                             String query = " insert into ssk (aicra_id, tcKimlikNo, ad, soyad,ilk_soyad,anne_adi,baba_adi,dogum_yeri,dogum_tarihi,is_yeri_unvani,is_yeri_adresi,is_yeri_il,is_yeri_sicil,donem_yil_ay,durum,sicil_no,ilk_ise_giris_tarihi,son_ise_giris_tarihi,son_isten_cikis_tarihi,odeme,aylik_baglama_tarihi,tarih,bicra_id)"
                                     + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,now(),?)";

                            // create the mysql insert preparedstatement
                          PreparedStatement preparedStmt = conn.prepareStatement(query);
                          // Parameters are bound by index, so the dates being set before the text
                          // fields does not change which column each lands in.
                          preparedStmt.setInt    (1, Integer.parseInt(kartId));
                          preparedStmt.setString (2, tcKimlikNo);
                          try {
                                 java.sql.Date dogumTarihi=setDateForMysql(dogum_tarihi);
                                 preparedStmt.setDate  (9, dogumTarihi);
                              } catch (Exception ex) {
                                System.out.println("Tarih bozuk beyan tarihi eklenmedi . " + dogum_tarihi); 
                                 preparedStmt.setDate  (9, null);
                              }
                           try {
                                  java.sql.Date ilkIseGirisTarihi=setDateForMysql(ilk_ise_giris_tarihi);
                                  preparedStmt.setDate  (17, ilkIseGirisTarihi);
                              } catch (Exception ex) {
                               System.out.println("Tarih bozuk tasinma tarihi eklenmedi . " + ilk_ise_giris_tarihi); 
                                preparedStmt.setDate  (17, null);
                            }
                            try {
                                java.sql.Date sonIseGirisTarihi=setDateForMysql(son_ise_giris_tarihi);
                                preparedStmt.setDate  (18, sonIseGirisTarihi);
                             } catch (Exception ex) {
                               System.out.println("Tarih bozuk tasinma tarihi eklenmedi . " + son_ise_giris_tarihi); 
                                 preparedStmt.setDate  (18, null);
                            }
                            try {
                                     java.sql.Date sonIstenCikisTarihi=setDateForMysql(son_isten_cikis_tarihi);
                                     preparedStmt.setDate  (19, sonIstenCikisTarihi);
                            } catch (Exception ex) {
                             System.out.println("Tarih bozuk tasinma tarihi eklenmedi . " + son_isten_cikis_tarihi); 
                              preparedStmt.setDate  (19, null);
                            }
                            try {
                                 java.sql.Date aylikBaglamaTarihi=setDateForMysql(aylik_baglama_tarihi);
                                 preparedStmt.setDate  (21, aylikBaglamaTarihi);
                            } catch (Exception ex) {
                               System.out.println("Tarih bozuk tasinma tarihi eklenmedi . " + aylik_baglama_tarihi); 
                              preparedStmt.setDate  (21, null);
                            }
                            preparedStmt.setString (3, ad);
                            preparedStmt.setString (4, soyad);
                            preparedStmt.setString (5, ilk_soyad);
                            preparedStmt.setString (6, anne_adi);
                            preparedStmt.setString (7, baba_adi);
                            preparedStmt.setString (8, dogum_yeri);
                            preparedStmt.setString (10, is_yeri_unvani);
                            preparedStmt.setString (11, is_yeri_adresi);
                            preparedStmt.setString (12, is_yeri_il);
                            preparedStmt.setString (13, is_yeri_sicil);
                            preparedStmt.setString (14, donem_yil_ay);
                            preparedStmt.setString (15, durum);
                            preparedStmt.setString (16, sicil_no);
                            preparedStmt.setString (20, odeme);
                            preparedStmt.setInt    (22, bicraId);
                            preparedStmt.execute();
                            result = getDataSuccessMessage("Veriler başarıyla aktarıldı");
                          }else{
                             result = getFieldErrorMessage("İcraPro kart numarası bulunamadı");    
                      }
              }catch (Exception ex) {
                  System.out.println(ex);
                 result = getExceptionAsFaultXML(ex); 
              }
        }
      }else if (intendedPostAction.equalsIgnoreCase("/xml/sgkBagkur")) {
            // Self-employment insurance record, handled like mernis and inserted as one bagkur
            // row.
            String b64Xml=Common.getNodeValue("b64Xml",request);
            String xml=new String(Base64.decode(b64Xml.trim()),Charset.forName("latin1"));
            xml="<root>"+xml+"</root>";
             System.out.println("DECODED");
             System.out.println(xml);
             String kartId=Common.getNodeValueLatin("kartId",xml);
            String dosyaEsasNo=Common.getNodeValueLatin("dosyaEsasNo",xml);
            String tcKimlikNo=Common.getNodeValueLatin("tcKimlikNo",xml);
            String ad=Common.getNodeValueLatin("adi",xml);
            String soyad=Common.getNodeValueLatin("soyadi",xml);
            String anne_adi=Common.getNodeValueLatin("anneAdi",xml);
            String baba_adi=Common.getNodeValueLatin("babaAdi",xml);
            String dogum_tarihi=Common.getNodeValueLatin("dogumTarihi",xml);
            String dogum_yeri=Common.getNodeValueLatin("dogumYeri",xml);
            String adres=Common.getNodeValueLatin("adres",xml);
            String adres_il=Common.getNodeValueLatin("adresIl",xml);
            String cinsiyet=Common.getNodeValueLatin("cinsiyet",xml);
            String nufus_il=Common.getNodeValueLatin("nufusIli",xml);
            String nufus_ilce=Common.getNodeValueLatin("nufusIlce",xml);
            String bagkur_no=Common.getNodeValueLatin("bagkurNo",xml);
            String tescil_tarihi=Common.getNodeValueLatin("tescilTarihi",xml);
            String meslek_ilce=Common.getNodeValueLatin("meslekIlce",xml);
            String meslek_il=Common.getNodeValueLatin("meslekIli",xml);
            String terk_tarihi=Common.getNodeValueLatin("terkTarihi",xml);
            String terk_aciklama=Common.getNodeValueLatin("terkAciklama",xml);
                
            if (dosyaEsasNo == null && kartId == null) {
                result = getFieldErrorMessage("dosyaEsasno,kartId");             
            }else{
                  try{
              Connection conn=connectIcraPro();
                    if(kartId==null|| kartId.isEmpty() ){
                        kartId=getKartId(dosyaEsasNo,tcKimlikNo);
                     }
                   int bicraId=getBicraId(kartId,tcKimlikNo,ad,soyad);
                    
                    if (kartId!=null){
                                    // 19 bound values, now() for tarih, then bicra_id as parameter
                                    // 20.
                                    String query = " insert into bagkur (aicra_id, tckimlikno, ad, soyad,anne_adi,baba_adi,dogum_tarihi,dogum_yeri,adres,adres_il,cinsiyet,nufus_il,nufus_ilce,bagkur_no,tescil_tarihi,meslek_ilce,meslek_il,terk_tarihi,terk_aciklama,tarih,bicra_id)"
                                             + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now(),?)";

                                    // create the mysql insert preparedstatement
                                PreparedStatement preparedStmt = conn.prepareStatement(query);
                                preparedStmt.setInt    (1, Integer.parseInt(kartId));
                                preparedStmt.setString (2, tcKimlikNo);
                                 try {
                                      java.sql.Date dogumTarihi=setDateForMysql(dogum_tarihi);
                                      preparedStmt.setDate  (7, dogumTarihi);
                                    } catch (Exception ex) {
                                      System.out.println("Tarih bozuk dogum tarihi eklenmedi . " + dogum_tarihi); 
                                      preparedStmt.setDate  (7, null);
                                 }
                                try {
                                       java.sql.Date tescilTarihi=setDateForMysql(tescil_tarihi);
                                       preparedStmt.setDate  (15, tescilTarihi);
                                    } catch (Exception ex) {
                                       System.out.println("Tarih bozuk tasinma tarihi eklenmedi . " + tescil_tarihi); 
                                        preparedStmt.setDate  (15, null);
                                    }
                                    try {
                                            java.sql.Date terkTarihi=setDateForMysql(terk_tarihi);
                                            preparedStmt.setDate  (18, terkTarihi);
                                       } catch (Exception ex) {
                                            System.out.println("Tarih bozuk tasinma tarihi eklenmedi . " + terk_tarihi); 
                                            preparedStmt.setDate  (18, null);
                                       }
                                    preparedStmt.setString (3, ad);
                                    preparedStmt.setString (4, soyad);
                                    preparedStmt.setString (5, anne_adi);
                                    preparedStmt.setString (6, baba_adi);
                                    preparedStmt.setString (8, dogum_yeri);
                                    preparedStmt.setString (9, adres);
                                    preparedStmt.setString (10, adres_il);
                                    preparedStmt.setString (11, cinsiyet);
                                    preparedStmt.setString (12, nufus_il);
                                    preparedStmt.setString (13, nufus_ilce);
                                    preparedStmt.setString (14, bagkur_no);
                                    preparedStmt.setString (16, meslek_ilce);
                                    preparedStmt.setString (17, meslek_il);
                                    preparedStmt.setString (19, terk_aciklama);
                                    preparedStmt.setInt    (20, bicraId);
                                    preparedStmt.execute();
                                    result = getDataSuccessMessage("Veriler başarıyla aktarıldı");
                        }else{
                        result = getFieldErrorMessage("İcraPro kart numarası bulunamadı");    
                       }
                         
                   }catch (Exception ex) {
                      System.out.println(ex);
                      result = getExceptionAsFaultXML(ex); 
                }
            }
     }else if (intendedPostAction.equalsIgnoreCase("/xml/isyeri")) {
      
            // Workplace records: the fragment may hold several item nodes, and each becomes one
            // isyeri row for the same card.
            String b64Xml=Common.getNodeValue("b64Xml",request);
            String oldXml=new String(Base64.decode(b64Xml.trim()),Charset.forName("latin1"));
            String tumXml = "<root>" + oldXml + "</root>";
            // Items are taken from the unwrapped fragment, while kartId and dosyaEsasNo are read
            // from the wrapped copy.
            ArrayList<String> al = Common.getArrayFromXml("item",oldXml);
            String kartId=Common.getNodeValueLatin("kartId",tumXml);
            String dosyaEsasNo=Common.getNodeValueLatin("dosyaEsasNo",tumXml);
            // An empty item list gives the field error; the loop below then does nothing, so this
            // stays the reply.
            if(al.isEmpty()){  result = getFieldErrorMessage("Boş veri gönderilmiş");  }
            for (String xml : al) {

             // Each item must contain both an isyeriBilgileri and a yoneticiBilgileri block. A
             // missing one makes [1] out of range, which is outside the inner try and ends in the
             // 500 fault reply.
             String isyeriBilgileri="<root>"+xml.split("<isyeriBilgileri>")[1].split("</isyeriBilgileri>")[0]+"</root>";
             String yoneticiBilgileri="<root>"+xml.split("<yoneticiBilgileri>")[1].split("</yoneticiBilgileri>")[0]+"</root>";
             
             String eskisubekodu=Common.getNodeValueLatin("eskiSubeKodu",isyeriBilgileri);
             String il=Common.getNodeValueLatin("il",isyeriBilgileri);
             String isyeriaciklama=Common.getNodeValueLatin("isyeriAciklama",isyeriBilgileri);
             String isyeriadres=Common.getNodeValueLatin("isyeriAdres",isyeriBilgileri);
             String isyerimerkezadresi=Common.getNodeValueLatin("isyeriMerkezAdresi",isyeriBilgileri);
             String isyerisicil=Common.getNodeValueLatin("isyeriSicil",isyeriBilgileri);
             String isyeriunvani=Common.getNodeValueLatin("isyeriUnvani",isyeriBilgileri);
             String referansno=Common.getNodeValueLatin("referansNo",isyeriBilgileri);
             String tesciltip=Common.getNodeValueLatin("tescilTip",isyeriBilgileri);
             String yenisubekodu=Common.getNodeValueLatin("yeniSubeKodu",isyeriBilgileri);
             String sirano=Common.getNodeValueLatin("siraNo",isyeriBilgileri);
             String adres=Common.getNodeValueLatin("adres",isyeriBilgileri);
             String mahiyet=Common.getNodeValueLatin("mahiyet",isyeriBilgileri);
             
             String tckimlino=Common.getNodeValueLatin("tcKimlikNo",yoneticiBilgileri);
             String uyruk=Common.getNodeValueLatin("uyruk",yoneticiBilgileri);
             String adi=Common.getNodeValueLatin("adi",yoneticiBilgileri);
             String soyadi=Common.getNodeValueLatin("soyadi",yoneticiBilgileri);
             String babaadi=Common.getNodeValueLatin("babaAdi",yoneticiBilgileri);
             String anaadi=Common.getNodeValueLatin("anaAdi",yoneticiBilgileri);
             String cinsiyet=Common.getNodeValueLatin("cinsiyet",yoneticiBilgileri);
             String dogumtarihi=Common.getNodeValueLatin("dogumTarihi",yoneticiBilgileri);
             String dogumyeri=Common.getNodeValueLatin("dogumYeri",yoneticiBilgileri);
             String yoneticieskisubekodu=Common.getNodeValueLatin("eskiSubeKodu",yoneticiBilgileri);
             String yoneticiyenisubekodu=Common.getNodeValueLatin("yeniSubeKodu",yoneticiBilgileri);
             String yoneticiil=Common.getNodeValueLatin("il",yoneticiBilgileri);
             String yoneticireferansno=Common.getNodeValueLatin("referansNo",yoneticiBilgileri);
             String yoneticisirano=Common.getNodeValueLatin("siraNo",yoneticiBilgileri);
             String yoneticikod=Common.getNodeValueLatin("yoneticiKod",yoneticiBilgileri);


           // Checked per item; since the identifiers come from the whole fragment, the outcome is
           // the same for every item.
           if (dosyaEsasNo == null && kartId == null) {
                result = getFieldErrorMessage("dosyaEsasno,kartId");             
           }else{
                  try{
                   Connection conn=connectIcraPro();
                   
                    if(kartId==null|| kartId.isEmpty()){
                        // kartId is reassigned here, so the id resolved for the first item is
                        // reused for all later items without another lookup.
                        kartId=getKartId(dosyaEsasNo,tckimlino);
                     }
                   // Unlike kartId, the debtor is looked up per item, with that item's manager TC
                   // and name.
                   int bicraId=getBicraId(kartId,tckimlino,adi,soyadi);
                   if (kartId!=null){
                              String query = " insert into isyeri (aicra_id, isy_eski_sube_kodu, isy_il, isy_isyeri_aciklama,isy_isyeri_adres,isy_isyeri_merkez_adresi,isy_isyeri_sicil,isy_isyeri_unvani,isy_referans_no,isy_tescil_tip,isy_yeni_sube_kodu,isy_sira_no,isy_adres,isy_mahiyet,yon_tc_kimlik_no,yon_uyruk,yon_adi,yon_soyadi,yon_babaadi,yon_anaadi,yon_cinsiyet,yon_dogum_tarihi,yon_dogum_yeri,yon_eski_sube_kodu,yon_yeni_sube_kodu,yon_il,yon_referans_no,yon_sira_no,yon_yonetici_kod,tarih,bicra_id)"
                                           + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?, ?, ?, ?, ?, ?, ?, now(),?)";

                                    // create the mysql insert preparedstatement
                                 PreparedStatement preparedStmt = conn.prepareStatement(query);
                                 preparedStmt.setInt    (1, Integer.parseInt(kartId));
                                 preparedStmt.setString (2, eskisubekodu);
                                 preparedStmt.setString (3, il);
                                 preparedStmt.setString (4, isyeriaciklama);
                                 preparedStmt.setString (5, isyeriadres);
                                 preparedStmt.setString (6, isyerimerkezadresi);
                                 preparedStmt.setString (7, isyerisicil);
                                 preparedStmt.setString (8, isyeriunvani);
                                 preparedStmt.setString (9, referansno);
                                 preparedStmt.setString (10, tesciltip);
                                 preparedStmt.setString (11, yenisubekodu);
                                 preparedStmt.setString (12, sirano);
                                 preparedStmt.setString (13, adres);
                                 preparedStmt.setString (14, mahiyet);
                                    
                                 preparedStmt.setString (15, tckimlino);
                                 preparedStmt.setString (16,uyruk);
                                 preparedStmt.setString (17, adi);
                                 preparedStmt.setString (18, soyadi);
                                 preparedStmt.setString (19, babaadi);
                                 preparedStmt.setString (20, anaadi);
                                 preparedStmt.setString (21, cinsiyet);
                                      try {
                                             // setDateForMysql already turns dots into slashes; a
                                             // null date throws here and is caught, binding NULL.
                                             java.sql.Date dogumtarihi1=setDateForMysql(dogumtarihi.replace(".", "/"));
                                             preparedStmt.setDate  (22, dogumtarihi1);
                                       } catch (Exception ex) {
                                            System.out.println("Tarih bozuk dogum tarihi eklenmedi . " + dogumtarihi);
                                             preparedStmt.setDate  (22, null);
                                        }
                                    
                                    preparedStmt.setString (23, dogumyeri);
                                    preparedStmt.setString (24, yoneticieskisubekodu);
                                    preparedStmt.setString (25, yoneticiyenisubekodu);
                                    preparedStmt.setString (26, yoneticiil);
                                    preparedStmt.setString (27, yoneticireferansno);
                                    preparedStmt.setString (28, yoneticisirano);
                                    preparedStmt.setString (29, yoneticikod);
                                    preparedStmt.setInt    (30, bicraId);
                                    preparedStmt.execute();
                                    // result is overwritten per item, so the reply reflects the
                                    // last item. Earlier inserts stay even if a later one fails.
                                    result = getDataSuccessMessage("Veriler başarıyla aktarıldı");
                      }else{
                       result = getFieldErrorMessage("İcraPro kart numarası bulunamadı");    
                      }
                     }catch (Exception ex) {
                        System.out.println(ex);
                       result = getExceptionAsFaultXML(ex); 
                     }
       
            }
  
         }
        }else if (intendedPostAction.equalsIgnoreCase("/xml/kamu")) {
            // Public-sector employment record, handled like mernis and inserted as one sgkkamu
            // row.
            String b64Xml=Common.getNodeValue("b64Xml",request);
            String xml=new String(Base64.decode(b64Xml.trim()),Charset.forName("latin1"));
            xml="<root>"+xml+"</root>";
             System.out.println("DECODED");
             System.out.println(xml);
            String kartId=Common.getNodeValueLatin("kartId",xml);
            String dosyaEsasNo=Common.getNodeValueLatin("dosyaEsasNo",xml);
            String tcKimlikNo=Common.getNodeValueLatin("tcKimlikNo",xml);
            String ad=Common.getNodeValueLatin("adi",xml);
            String soyad=Common.getNodeValueLatin("soyadi",xml);
            String kurum=Common.getNodeValueLatin("kurum",xml);
            String kurumIl=Common.getNodeValueLatin("kurumIl",xml);
            String kurumIlce=Common.getNodeValueLatin("kurumIlce",xml);
            String ise_baslama_tarihi=Common.getNodeValueLatin("iseBaslamaTarihi",xml);
            String unvan=Common.getNodeValueLatin("unvan",xml);
            String durum=Common.getNodeValueLatin("durum",xml);
            String aciklama=Common.getNodeValueLatin("aciklama",xml);
                
            if (dosyaEsasNo == null && kartId == null) {
                result = getFieldErrorMessage("dosyaEsasno,kartId");             
            }else{
                  try{
              Connection conn=connectIcraPro();
                   if(kartId==null ||  kartId.isEmpty()){
                        kartId=getKartId(dosyaEsasNo,tcKimlikNo);
                    }
                    int bicraId=getBicraId(kartId,tcKimlikNo,ad,soyad);
                  if (kartId!=null){
                              // 11 bound values, now() for tarih, then bicra_id as parameter 12.
                              String query = " insert into sgkkamu (aicra_id, tckimlikno, ad, soyad,kurum,kurum_il,kurum_ilce,ise_baslama_tarihi,unvan,durum,aciklama,tarih,bicra_id)"
                                           + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, now(),?)";

                                    // create the mysql insert preparedstatement
                                    PreparedStatement preparedStmt = conn.prepareStatement(query);
                                    preparedStmt.setInt    (1, Integer.parseInt(kartId));
                                    preparedStmt.setString (2, tcKimlikNo);
                                    preparedStmt.setString (3, ad);
                                    preparedStmt.setString (4, soyad);
                                    preparedStmt.setString (5, kurum);
                                    preparedStmt.setString (6, kurumIl);
                                    preparedStmt.setString (7, kurumIlce);
                                    try {
                                             java.sql.Date iseBaslamaTarihi=setDateForMysql(ise_baslama_tarihi);
                                             preparedStmt.setDate  (8, iseBaslamaTarihi);
                                        } catch (Exception ex) {
                                            System.out.println("Tarih bozuk iseBaslamaTarihi tarihi eklenmedi . " + ise_baslama_tarihi); 
                                            preparedStmt.setDate  (8, null);
                                    }
                                    preparedStmt.setString (9, unvan);
                                    preparedStmt.setString (10, durum);
                                    preparedStmt.setString (11, aciklama);
                                    preparedStmt.setInt    (12, bicraId);
                                    preparedStmt.execute();
                                    result = getDataSuccessMessage("Veriler başarıyla aktarıldı");
                          }else{
                             result = getFieldErrorMessage("İcraPro kart numarası bulunamadı");    
                      }
              }catch (Exception ex) {
                  System.out.println(ex);
                 result = getExceptionAsFaultXML(ex); 
              }
        }
        }else if (intendedPostAction.equalsIgnoreCase("/xml/egm")) {
            // Vehicle records: each arac node becomes one egm row for the card named at the top
            // level of the fragment.
            String b64Xml=Common.getNodeValue("b64Xml",request);
            String oldXml=new String(Base64.decode(b64Xml.trim()),Charset.forName("latin1"));
            String geciciXml = "<root>" + oldXml + "</root>";
            String kartId = Common.getNodeValueLatin("kartId", geciciXml);
            String dosyaEsasNo = Common.getNodeValueLatin("dosyaEsasNo", geciciXml);
            ArrayList<String> al = Common.getArrayFromXml("arac", oldXml);
            for (String xml : al) {
             
             xml = "<root>"+xml+"</root>";
             String  tcKimlikNo=Common.getNodeValueLatin("tcKimlikNo",xml);
             String  adi=Common.getNodeValueLatin("adi",xml);
             String  soyadi=Common.getNodeValueLatin("soyadi",xml);
             String  anne_adi=Common.getNodeValueLatin("anneAdi",xml);
             String  baba_adi=Common.getNodeValueLatin("babaAdi",xml);
             String  dogum_tarihi=Common.getNodeValueLatin("dogumTarihi",xml);
             String  dogum_yeri=Common.getNodeValueLatin("dogumYeri",xml);
             String  nufus_birimi=Common.getNodeValueLatin("nufusBirimi",xml);
             String  vergi_no=Common.getNodeValueLatin("vergiNo",xml);
             String  tuzel_kisi_faaliyet_yeri=Common.getNodeValueLatin("tuzelKisiFaaliyetYeri",xml);
             String  tuzel_kisilik_ad=Common.getNodeValueLatin("tuzelKisilikAd",xml);
             String  arac_durumu=Common.getNodeValueLatin("aracDurumu",xml);
             String  calinti_durumu=Common.getNodeValueLatin("calintiDurumu",xml);
             String  cins=Common.getNodeValueLatin("cins",xml);
             String  kullanim_amaci=Common.getNodeValueLatin("kullanimAmaci",xml);
             String  kullanim_sekli=Common.getNodeValueLatin("kullanimSekli",xml);
             String  marka=Common.getNodeValueLatin("marka",xml);
             String  model=Common.getNodeValueLatin("model",xml);
             String  plaka=Common.getNodeValueLatin("plaka",xml);
             String  plaka_calinti_durumu=Common.getNodeValueLatin("plakaCalintiDurumu",xml);
             String  renk=Common.getNodeValueLatin("renk",xml);
             String  sahiplik_tarihi=Common.getNodeValueLatin("sahiplikTarihi",xml);
             String  tescil_birimi=Common.getNodeValueLatin("tescilBirimi",xml);
             String  tescil_tarihi=Common.getNodeValueLatin("tescilTarihi",xml);
             String  tip=Common.getNodeValueLatin("tip",xml);
             String  trafikten_men_durumu=Common.getNodeValueLatin("trafiktenMenDurumu",xml);
             
             // The identifiers come from the whole fragment, so this check gives the same answer
             // on every pass of the loop.
             if (dosyaEsasNo == null && kartId == null) {
                result = getFieldErrorMessage("dosyaEsasno,kartId");             
             }else{
                  try{
                   Connection conn=connectIcraPro();
                    
                    // As in isyeri, the first resolved id is kept in kartId and reused for the
                    // following vehicles.
                    if(kartId==null || kartId.isEmpty()){
                        kartId=getKartId(dosyaEsasNo,tcKimlikNo);
                     }
                   if (kartId!=null){
                         
                           // No debtor link here: egm has no bicra_id column in this insert.
                           // tabloKontrolleri creates only mernis, ssk, sgkkamu, bagkur and
                           // isyeri, so egm must already exist.
                           String query = " insert into egm (aicra_id, tckimlikno, adi, soyadi,anne_adi,baba_adi,dogum_tarihi,dogum_yeri,nufus_birimi,vergi_no,tuzel_kisi_faaliyet_yeri,tuzel_kisilik_ad,arac_durumu,calinti_durumu,cins,kullanim_amaci,kullanim_sekli,marka,model,plaka,plaka_calinti_durumu,renk,sahiplik_tarihi,tescil_birimi,tescil_tarihi,tip,trafikten_men_durumu,tarih)"
                                   + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now())";
                        
                              PreparedStatement preparedStmt = conn.prepareStatement(query);
                                preparedStmt.setInt    (1, Integer.parseInt(kartId));
                                preparedStmt.setString (2, tcKimlikNo);
                               
                       
                              try {
                                   java.sql.Date dogumTarihi=setDateForMysql(dogum_tarihi);
                                   preparedStmt.setDate  (7, dogumTarihi);
                                   } catch (Exception ex) {
                                   System.out.println("Tarih bozuk dogum tarihi eklenmedi . " + dogum_tarihi);
                                   preparedStmt.setDate  (7, null);
                             }
                               try {
                                      java.sql.Date sahiplikTarihi=setDateForMysql(sahiplik_tarihi);
                                      preparedStmt.setDate  (23, sahiplikTarihi);
                                   } catch (Exception ex) {
                                   System.out.println("Tarih bozuk tasinma tarihi eklenmedi . " + sahiplik_tarihi);
                                   preparedStmt.setDate  (23, null);
                               }
                               try {
                                   java.sql.Date tescilTarihi=setDateForMysql(tescil_tarihi);
                                   preparedStmt.setDate  (25, tescilTarihi);
                                  } catch (Exception ex) {
                               System.out.println("Tarih bozuk tasinma tarihi eklenmedi . " + tescil_tarihi);
                               preparedStmt.setDate  (25, null);
                             }
                                
                              preparedStmt.setString (3, adi);
                              preparedStmt.setString (4, soyadi);
                              preparedStmt.setString (5, anne_adi);
                              preparedStmt.setString (6, baba_adi);
                              preparedStmt.setString (8, dogum_yeri);
                              preparedStmt.setString (9, nufus_birimi);
                              preparedStmt.setString (10, vergi_no);
                              preparedStmt.setString (11, tuzel_kisi_faaliyet_yeri);
                              preparedStmt.setString (12, tuzel_kisilik_ad);
                              preparedStmt.setString (13, arac_durumu);
                              preparedStmt.setString (14, calinti_durumu);
                              preparedStmt.setString (15, cins);
                              preparedStmt.setString (16, kullanim_amaci);
                              preparedStmt.setString (17, kullanim_sekli);
                              preparedStmt.setString (18, marka);
                              preparedStmt.setString (19, model);
                              preparedStmt.setString (20, plaka);
                              preparedStmt.setString (21, plaka_calinti_durumu);
                              preparedStmt.setString (22, renk);
                             
                              preparedStmt.setString (24, tescil_birimi);
                             
                              preparedStmt.setString (26, tip); 
                              preparedStmt.setString (27, trafikten_men_durumu);
                              preparedStmt.execute();
                              result = getDataSuccessMessage("Veriler başarıyla aktarıldı");

                          
                          }else{
                             result = getFieldErrorMessage("İcraPro kart numarası bulunamadı");    
                      }
              }catch (Exception ex) {
                  System.out.println(ex);
                 result = getExceptionAsFaultXML(ex); 
              }
        }
    }
        }else if (intendedPostAction.equalsIgnoreCase("/xml/mahrumiyet")) {
            // Encumbrance records of one vehicle: plaka, kartId and dosyaEsasNo come from the top
            // level, and each item node becomes one mahrumiyet row.
            String b64Xml=Common.getNodeValue("b64Xml",request);
            String oldXml=new String(Base64.decode(b64Xml.trim()),Charset.forName("latin1"));
            
            ArrayList<String> al= Common.getArrayFromXml("item", oldXml);
            String rootXml= "<root>" + oldXml + "</root>";
            String plaka = Common.getNodeValueLatin("plaka", rootXml);
            String kartId = Common.getNodeValueLatin("kartId", rootXml);
            String dosyaEsasNo = Common.getNodeValueLatin("dosyaEsasNo", rootXml);
            for (String xml : al) {
                xml = "<root>" + xml + "</root>";
                String dosyaNo = Common.getNodeValueLatin("dosyaNo", xml);
                String serhTuru = Common.getNodeValueLatin("serhTuru", xml);
                String eklemeTarihi = Common.getNodeValueLatin("eklemeTarihi", xml);
                String ekleyenBirim = Common.getNodeValueLatin("ekleyenBirim", xml);
                String kurumAdi = Common.getNodeValueLatin("kurumAdi", xml);
                String evrakTarihi = Common.getNodeValueLatin("evrakTarihi", xml);

                // Without a plate every item ends here, and the reply names the missing field.
                if (plaka == null) {
                    result = getFieldErrorMessage("PLAKA");
                }else{
                    if (dosyaEsasNo == null && kartId == null) {
                        result = getFieldErrorMessage("dosyaEsasno,kartId");
                    }else{
                        try{
                         Connection conn=connectIcraPro();
                       
                         if(kartId==null || kartId.isEmpty()){
                             // The TC is passed as an empty string, which tcOrNull turns into
                             // NULL, so only the file number can find the card.
                             kartId=getKartId(dosyaEsasNo,"");
                         }
                         System.out.println("KARTID "+kartId);
                         if (kartId!=null){
                          // Another table tabloKontrolleri does not create, so it must already
                          // exist in the connection's current database.
                          String query = " insert into mahrumiyet (plaka, aicra_id, dosya_no, serh_turu,ekleme_tarihi,ekleyen_birim,kurum_adi,evrak_tarihi,tarih)"
                                   + " values (?, ?, ?, ?, ?, ?, ?, ?, now())";
                              PreparedStatement preparedStmt = conn.prepareStatement(query);
                             preparedStmt.setString (1, plaka);
                             preparedStmt.setInt    (2, Integer.parseInt(kartId));
                             preparedStmt.setString (3, dosyaNo);
                             preparedStmt.setString (4, serhTuru);
                        
                             try{
                               java.sql.Date eklemeTarih=setDateForMysql(eklemeTarihi);
                               preparedStmt.setDate  (5, eklemeTarih);
                             } catch (Exception ex) {
                               System.out.println("Tarih bozuk dogum tarihi eklenmedi . " + eklemeTarihi);
                               preparedStmt.setDate  (5, null);
                             }
                            
                            preparedStmt.setString (6, ekleyenBirim);
                            preparedStmt.setString (7, kurumAdi);
                            try {
                            java.sql.Date evrakTarih=setDateForMysql(evrakTarihi);
                            preparedStmt.setDate  (8, evrakTarih);
                         } catch (Exception ex) {
                                System.out.println("Tarih bozuk tasinma tarihi eklenmedi . " + evrakTarihi);
                                preparedStmt.setDate  (8, null);
                         }
                      
                      preparedStmt.execute();
                      result = getDataSuccessMessage("Veriler başarıyla aktarıldı");
                   
                   }else{
                      result = getFieldErrorMessage("İcraPro kart numarası bulunamadı");    
               }
          }catch (Exception ex) {
              System.out.println(ex);
              result = getExceptionAsFaultXML(ex); 
           }
      } 
   }

         }
        }else if (intendedPostAction.equalsIgnoreCase("/xml/getList")) {
       // Lists every aicra row as an item node with card id, file number, office, status,
       // follow-up date and a_dosyano as kartId; the rows are returned in the server's order.
       try{
         Connection conn=connectIcraPro();
         String query = "SELECT a.aicram_id,a.a_icdosno,a.a_icradar,a.a_derdest,a.a_dosyano,a.a_tartakip FROM aicra a";
         log.debug(query);
         System.out.println(query);
         Statement st = conn.createStatement();
         ResultSet rs = st.executeQuery(query);
         String data="";
         while (rs.next()) {
                  String item="";
                  String aicraId= rs.getString("aicram_id");
                  // A NULL a_icdosno or a_icradar makes trim throw, and the whole list is replaced
                  // by fault XML.
                  String dosyaEsasNo=rs.getString("a_icdosno").trim();
                  // Converted by Common.latin1totr, the same conversion getBicraList applies to
                  // names read from bicra.
                  String icraDairesi=Common.latin1totr(rs.getString("a_icradar")).trim(); 
                  String takipTarihi=rs.getString("a_tartakip"); 
                  item+=createNode("aicraId", aicraId);
                  item+=createNode("kartId", rs.getString("a_dosyano"));
                  item+=createNode("durum", rs.getString("a_derdest"));
                  item+=createNode("dosyaNo", dosyaEsasNo);
                  item+=createNode("birimAdi", icraDairesi);
                  item+=createNode("takipTarihi",  takipTarihi);
                  data+=createNode("item", item);
              }
          st.close();
         result = getDataSuccessMessage(data);  
        }catch (Exception e) {
           log.debug(e.toString());
           result = getExceptionAsFaultXML(e); 
        }
                
   }else if (intendedPostAction.equalsIgnoreCase("/xml/session")) {

                // Each of the session and token routes builds and initializes a new ProxyServer
                // for this request and returns the text its login method produces. /xml/session
                // passes true to oldLoginAlt, /xml/sessionFast passes false.
                ProxyServer ps = new ProxyServer();
                ps.initialize();
                result = ps.oldLoginAlt(true);
            }else if (intendedPostAction.equalsIgnoreCase("/xml/sessionFast")) {

                ProxyServer ps = new ProxyServer();
                ps.initialize();
                result = ps.oldLoginAlt(false);
            }else if (intendedPostAction.equalsIgnoreCase("/xml/getXmlContent")) {
            // Returns a file's content Base64-encoded with its MIME type, for a path sent in the
            // decoded fragment.
            String b64Xml=Common.getNodeValue("b64Xml",request);
            String oldXml=new String(Base64.decode(b64Xml.trim()),Charset.forName("latin1"));
            String rootXml= "<root>" + oldXml + "</root>";
            String path = Common.getNodeValueLatin("path", rootXml);
            System.out.println("getFileContent FILE -"+path);
            File f = new File(path);
            // only a file inside the folder the client may read (setting proxy.files, else the user's home)
            File folder = new File(System.getProperty("proxy.files", System.getProperty("user.home")));
            // The canonical form resolves '..' and links before the test. With folder /home/u,
            // '/home/u/../etc/x' becomes '/etc/x' and is refused. Path.startsWith compares whole
            // name elements, so '/home/u2/f' is also outside '/home/u'.
            if(f.exists() && !f.isDirectory() && f.getCanonicalFile().toPath().startsWith(folder.getCanonicalFile().toPath())) { 
                String mimeType= Files.probeContentType(f.toPath());
                result = getB64SignedFileSuccessMessage("Başarılı",f,mimeType);
            }else{
                result = getFieldErrorMessage("Dosya bulunamadı !!");
                
            }
        
        } else if (intendedPostAction.equalsIgnoreCase("/xml/token")) {

                ProxyServer ps = new ProxyServer();
                ps.initialize();
                result = ps.oldLogin();
            } else if (intendedPostAction.equalsIgnoreCase("/xml/dokumanImzala")) {
                // Signing a server-side document: download the zipped unsigned document through
                // Transmitter, unpack it, sign the XML via ProxyServer, and upload the signed file
                // with the token and hash from the request.
                String requestedDocumentId = Common.getNodeValue("dokumanId", request);
                log.debug("requestedDocumentId: {}", requestedDocumentId);
                byte[] unsignedZippedData = transmitter.transmitData(request, "http://sign-service.example//xml/dokumanIndirImzasiz");

                // The zip's extracted content is what gets signed; the zip itself is only saved as
                // a temp file next to it.
                byte[] contentXmlData = Common.zipExtractBytes(unsignedZippedData);

                File unsignedZippedFile = ProxyServer.getInstance().saveTempFile(unsignedZippedData, "zip");
                File unsignedUnzippedFile = ProxyServer.getInstance().saveTempFile(contentXmlData, "xml");

                // Both temp files are removed when the JVM exits, not when this request ends.
                unsignedUnzippedFile.deleteOnExit();
                unsignedZippedFile.deleteOnExit();

                log.debug("Zipped&Unsigned file {} ", unsignedZippedFile);
                log.debug("Unzipped&Unsigned file {} ", unsignedUnzippedFile);

                File signedFile = ProxyServer.getInstance().startSigningFile(unsignedUnzippedFile);

                // A null result means signing did not produce a file; the exception becomes the
                // 500 fault reply.
                if (signedFile == null) {
                    throw new Exception("Dosya imzalanamadı");
                }

                signedFile.deleteOnExit();

                // dokumanId must be numeric: Integer.valueOf throws otherwise, and the outer catch
                // answers 500.
                result = transmitter.imzaliDokumanYukle(Integer.valueOf(requestedDocumentId), signedFile, Common.getNodeValue("token", request), Common.getNodeValue("hash", request));
            } else if (intendedPostAction.equalsIgnoreCase("/xml/dosyaImzala")) {
                log.debug("request body is as follows");
                log.debug("{}", request.trim());

                // Signs a zip on this machine named by the dosya node and stores the result beside
                // it. Only the path is returned.
                String requestedFilePath = Common.getNodeValue("dosya", request);
                File fileToSign = new File(requestedFilePath);
                if (!fileToSign.exists()) {
                    throw new IOException("Dosya bulunamadı");
                }

                FileInputStream fis = new FileInputStream(fileToSign);

                // For a local file, available() gives the bytes left to read, so the buffer is
                // sized to the whole file; the count returned by read is not checked.
                byte[] unsignedZippedData = new byte[fis.available()];
                try {
                    fis.read(unsignedZippedData);
                    log.debug("FS.len:" + unsignedZippedData.length);
                } finally {
                    fis.close();
                }

                byte[] contentXmlData = Common.zipExtractBytes(unsignedZippedData);
                File unsignedUnzippedFile = ProxyServer.getInstance().saveTempFile(contentXmlData, "xml");

                String fn = FilenameUtils.getBaseName(fileToSign.toString());
                String ext = FilenameUtils.getExtension(fileToSign.toString());

                File signedFile = ProxyServer.getInstance().startSigningFile(unsignedUnzippedFile);

                if (signedFile == null) {
                    throw new Exception("Dosya imzalanamadı");
                }

                // The signed copy is named after the original with '.sgn' before the extension,
                // e.g. /x/dilekce.udf gives /x/dilekce.sgn.udf.
                File fileToRename = new File(fileToSign.getParentFile(), fn + ".sgn." + ext);

                // REPLACE_EXISTING overwrites a signed copy left by an earlier run.
                Files.move(signedFile.toPath(), fileToRename.toPath(), StandardCopyOption.REPLACE_EXISTING);

                result = getLocalSignedFileSuccessMessage("Dosya başarıyla imzalandı",fileToRename);
            } else if (intendedPostAction.equalsIgnoreCase("/xml/b64Imzala")) {
                // Signs a file sent inline as Base64 in the code node and returns the signed file
                // Base64-encoded.
                String b64UdfBlob = Common.getNodeValue("code", request);

                byte[] fileToSignBlob = Base64.decode(b64UdfBlob);
                // The suffix 'udf' has no leading dot, so the temp name ends in 'udf' with no
                // extension. getExtension below then returns '' and the signed name becomes
                // '<name>udf.sgn.'.
                File fileToSign=File.createTempFile("eimzatempfile", "udf");

                FileUtils.writeByteArrayToFile(fileToSign, fileToSignBlob);
                
                if (!fileToSign.exists()) {
                    throw new IOException("Dosya bulunamadı");
                }

                FileInputStream fis = new FileInputStream(fileToSign);

                byte[] unsignedZippedData = new byte[fis.available()];
                try {
                    fis.read(unsignedZippedData);
                    log.debug("FS.len:" + unsignedZippedData.length);
                } finally {
                    fis.close();
                }

                byte[] contentXmlData = Common.zipExtractBytes(unsignedZippedData);
                File unsignedUnzippedFile = ProxyServer.getInstance().saveTempFile(contentXmlData, "xml");

                String fn = FilenameUtils.getBaseName(fileToSign.toString());
                String ext = FilenameUtils.getExtension(fileToSign.toString());

                File signedFile = ProxyServer.getInstance().startSigningFile(unsignedUnzippedFile);

                if (signedFile == null) {
                    throw new Exception("Dosya imzalanamadı");
                }

                File fileToRename = new File(fileToSign.getParentFile(), fn + ".sgn." + ext);

                // Unlike dosyaImzala this uses renameTo, whose boolean result is not read.
                signedFile.renameTo(fileToRename);
                String fileMimeType= Files.probeContentType(fileToRename.toPath());

                result = getB64SignedFileSuccessMessage("Dosya başarıyla imzalandı",fileToRename,fileMimeType);
            } else if (intendedPostAction.equalsIgnoreCase("/xml/mesajImzala")) {
                log.debug("request body is as follows");
                log.debug("{}", request.trim());


               // Signs a message: the message node is Base64, decoded and read as UTF-8 text, and
               // the signature comes back Base64-encoded in <msg>.
               String msgToBeSigned = Common.getNodeValue("message", request);
               log.debug("message to be signed: " + msgToBeSigned);

               

               byte[] messageBytes=Base64.decode(msgToBeSigned);
               
                byte[] signedMsg = ProxyServer.getInstance().startSigningFileWithBES(new String(messageBytes, StandardCharsets.UTF_8));

                if (signedMsg == null) {
                    throw new Exception("Dosya imzalanamadı");
                }
                result = getB64SignedSuccessMessage(signedMsg);
            }else{
                
                 // Any other path is forwarded to the portal host with the same path. A target
                 // header may replace the whole URL, as long as it stays on that host.
                 String url = "https://avukat.uyap.gov.tr" + intendedPostAction;

                List<String> headersList = new ArrayList<>();
                for (String line : headers) {
                    // Case-insensitive 'target:' prefix; the last such line wins.
                    if (line.regionMatches(true, 0, "target:", 0, 7)) {
                        url = parseHeaderValueFromHeaderLine(line);
                    }
                    // Browsers do not let page scripts set a Cookie header, so the value travels
                    // under a name containing 'zookie' and is renamed by replacing the first
                    // character. 'zookie: a=b' becomes 'Cookie: a=b'.
                    if (line.contains("zookie")) {
                        headersList.add('C' + line.substring(1));
                    }
                     // Only the renamed cookie and Content-Type lines go upstream; every other
                     // client header is left out.
                     if (line.contains("Content-Type")) {
                    headersList.add(line);
                      }
                    
                }
                // the target header may name another address on the portal's host only
                if (!"avukat.uyap.gov.tr".equalsIgnoreCase(URI.create(url).getHost())) {
                    // URI.create throws IllegalArgumentException for a malformed target, and a
                    // relative target has a null host that fails the comparison; both end in the
                    // outer 500 fault reply.
                    throw new Exception("Hedef adres portal dışında: " + url);
                }
                for (String line : headersList) {
                    log.debug(line);
                }
                HTTPCommunicator com1 = HTTPCommunicator.getInstance();
                log.debug("com generated for proxy");

                HttpResponse response;
                // Only an exact 'POST' sends the body bytes. Every other method, PUT and DELETE
                // included, is forwarded as a GET without body.
                if (intendedMethod.equals("POST")) {
                    response = com1.requestRaw("post", url, headersList, requestBodyByteArray);
                } else {
                    response = com1.requestRaw("get", url, headersList, "");
                }

                // The body is read fully and the entity consumed before anything else, so the
                // connection is released even if decoding fails.
                InputStream is = response.getEntity().getContent();
                byte[] responseBody;
                try{     
                responseBody = IOUtils.toByteArray(is);
                }finally{
                response.getEntity().consumeContent();
                is.close();
                }
                
                ArrayList<String> responseHeadersList = new ArrayList<>();

                // Split into at most three parts, so 'HTTP/1.1 200 OK' gives ["HTTP/1.1", "200",
                // "OK"]; index 1 is the code and index 2 the reason phrase used by send.
                String[] statusLineData = response.getStatusLine().toString().trim().split(" ", 3);
                for (String l : statusLineData) {
                    log.debug("Status Data Part: {}", l);
                }
                // Headers are kept as 'Name: value' lines; send copies only Content-Type from them
                // and the redirect loop reads Location.
                for (Header h : response.getAllHeaders()) {
                    responseHeadersList.add(h.getName() + ": " + h.getValue());
                }
                // Decoded as UTF-8 because the body may be edited below and is sent on as text
                // with a recomputed length.
                String responseStr = new String(responseBody, "UTF-8");
                log.debug("Response String Oluşturuldu : {}", responseStr);
                
                 // For the lawyer-details query the returned TC number is saved and used for a
                 // license lookup whose answer is spliced into the response.
                 if(intendedPostAction.contains("avukat_kisisel_bilgileri_sorgula")){
                   log.debug("Lisans Kontrolü Yap");
                   // 12 is the length of '<tcKimlikNo>', so the substring is the text between the
                   // tags.
                   int posBegin=responseStr.indexOf("<tcKimlikNo>");
                   int posEnd= responseStr.indexOf("</tcKimlikNo>");
                   // Requires the tag to be found past index 0; a body starting with it, or
                   // lacking it, skips the license step.
                   if(posBegin>0){
                   String tcno=responseStr.substring(posBegin+12,posEnd).trim();
                   log.debug("Bulunan TCNO "+tcno);
                    try{
                        File tcini=new File("tc.ini");
                        
                         // canWrite is false for a file that does not exist, so tc.ini is only
                         // updated when it already exists, unlike in setTcForUpdates.
                         if(tcini.canWrite()){
                             PrintWriter writer = new PrintWriter("tc.ini", "UTF-8");
                             writer.println(tcno);
                             writer.close();
                         }
                    }catch(Exception exc){
                        log.debug("TC ini set edilemedi.!>>"+exc.getMessage());
                    }

                   // The TC is sent Base64-encoded in the query string, and the raw reply bytes
                   // are read as UTF-8.
                   byte[] lisans = com1.request("get","http://license.example/uyapapi_kontrol/uyapapikontrol.php?verigir="+Base64.encode(tcno), new ArrayList<String>());
                   
                   String lisansString = new String(lisans, "UTF-8");
                   
                   // replace edits every closing tcKimlikNo tag, so a body with several gets the
                   // lisans node after each.
                   responseStr=responseStr.replace("</tcKimlikNo>", "</tcKimlikNo><lisans>"+lisansString+"</lisans>");
                   }
                   
                 }else{ log.debug("Lisans Kontrolü Atlandı");}
                 
                // Follows 301 and 302 answers with GET requests until another status arrives. The
                // loop has no limit on the number of hops, and the redirect target is not checked
                // against the portal host.
                while (statusLineData[1].equals("301") || statusLineData[1].equals("302")) {
                    for (String hLine : responseHeadersList) {
                        if (hLine.startsWith("Location")) {
                            String locationTarget = hLine.substring(hLine.indexOf(":") + 1).trim();
                            if (locationTarget.contains("://")) {
                                url = locationTarget;
                                log.debug("Location1 is redirected to {} ", url);
                            } else if (locationTarget.startsWith("/")) {
                                int k = url.indexOf("/", 8);
                                String urlHostAddr;
                                if (k == -1) {
                                    urlHostAddr = url;
                                } else {
                                    urlHostAddr = url.substring(0, k);
                                }

                                url = urlHostAddr + locationTarget;
                                log.debug("Location2 is redirected to {} ", url);
                            } else {
                                String urlHostAddr = url.substring(0, url.lastIndexOf("/") + 1);
                                url = urlHostAddr + locationTarget;
                                log.debug("Location3 is redirected to {} ", url);
                            }
                        }
                    }

                    // The follow-up request reuses the forwarded cookie and Content-Type lines,
                    // but never the request body.
                    response = com1.requestRaw("get", url, headersList, "");
                    statusLineData = response.getStatusLine().toString().trim().split(" ", 3);
                    is = response.getEntity().getContent();
                    
                    try{     
                        responseBody = IOUtils.toByteArray(is);
                    }finally{
                        response.getEntity().consumeContent();
                        is.close();
                    
                        }
                    responseStr = new String(responseBody, "UTF-8");
                    responseHeadersList = new ArrayList<>();
                    for (Header h : response.getAllHeaders()) {
                        responseHeadersList.add(h.getName() + ": " + h.getValue());
                    }
                }

                // The final upstream status and reason are relayed as they came; send closes the
                // socket.
                send(statusLineData[1], statusLineData[2], responseHeadersList,responseStr);
                
                // Shuts down the shared HTTPCommunicator's connection manager after each forwarded
                // request; closing expired connections first only trims its idle pool.
                HTTPCommunicator.getInstance().getHttpClient().getConnectionManager().closeExpiredConnections();
                HTTPCommunicator.getInstance().getHttpClient().getConnectionManager().shutdown();
               // Returns so the final send(200, result) does not run, since send has already
               // closed the stream.
               return; 
            }
            
        } catch (Exception ex) {
            // Any exception from the dispatch, including signing and forwarding failures, ends up
            // here and is answered with status 500 and fault XML.
            log.debug("action error", ex);
            try {
                send(500, getExceptionAsFaultXML(ex));
            } catch (UnsupportedEncodingException ex1) {
                java.util.logging.Logger.getLogger(ConnectionThread.class.getName()).log(Level.SEVERE, null, ex1);
            }
            return;
        }
        
        try {
            // Local branches only set result; this single send writes it with status 200 and
            // closes the connection.
            send(200, result);
        } catch (UnsupportedEncodingException ex) {
            java.util.logging.Logger.getLogger(ConnectionThread.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        
        
        // Exits only after the reply has been written and the socket closed, so the caller of
        // killyourself still gets its success message.
        if (exitSystemAfterSend) {
            System.exit(0);
        }
    }

}
