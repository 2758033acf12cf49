/*
 * Tests the office-database routes end to end: each test posts a request to the running program,
 * then reads the resulting rows straight from fazil2 over a separate JDBC connection. Request
 * fields travel as Windows-1254 bytes in base64 inside b64Xml. Turkish text is expected in the
 * tables in the form latin() builds, so both helpers must stay in step with the encoding the
 * program uses. start opens the static db connection once and all tests share it. cards() then
 * empties nine tables and inserts the same two cards and three debtors, so every test starts from
 * the same rows and ids.
 */
package com.valromex.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.StringJoiner;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The office database routes through the started program, against MariaDB holding fazil2.sql.
 */
class OfficeDatabaseTest {

    /**
     * Used both to encode outgoing fields and, through latin(), to build the expected stored form
     * of Turkish text.
     */
    private static final Charset CP1254 = Charset.forName("windows-1254");
    private static Connection db;

    @BeforeAll
    static void start() throws Exception {
        ProxyRun.start();
        // MysqlConnect answers null instead of throwing when it cannot connect, so the assertion
        // gives a clear message rather than a later NullPointerException.
        db = new MysqlConnect().connect("127.0.0.1", "3306");
        assertNotNull(db, "MariaDB is not reachable as root@127.0.0.1:3306 with database fazil2");
        // Run once before any test so that mernis, ssk, sgkkamu, bagkur and isyeri exist when
        // cards() deletes from them; the test below shows this route creates those five tables.
        ok("/xml/icraProConnection", "");
    }

    /** Two case cards; card 2's debtors carry their TC at the 25th and 40th place of b_sonalan. */
    @BeforeEach
    void cards() throws Exception {
        // Every listed table is emptied, so the row counts and the ORDER BY id lists asserted
        // below contain only what the test itself stored.
        for (String t : List.of("aicra", "bicra", "egm", "mahrumiyet", "mernis", "ssk", "sgkkamu", "bagkur", "isyeri")) {
            sql("DELETE FROM " + t);
        }
        // Card 1 keeps its office name in latin form and has no UYAP id. Card 2 has an ASCII
        // office name, no follow-up date and the UYAP id U-2. Tests look cards up by aicram_id,
        // a_icdosno and uyap_dosya_id.
        sql("INSERT INTO aicra (aicram_id,a_dosyano,a_icdosno,a_icradar,a_derdest,a_tartakip,uyap_dosya_id) VALUES"
                + " (1,'15','2021/100','" + latin("İSTANBUL 3. İCRA DAİRESİ") + "','D','2021-03-04',NULL),"
                + " (2,'16','2021/200','ANKARA 1. ICRA DAIRESI','D',NULL,'U-2')");
        // Debtor 10 holds its TC in b_nufusno. For debtors 20 and 21, "%-24s" pads the 11-digit
        // filler to 24 characters, so the real TC fills characters 25 to 35 of b_sonalan; "%-39s"
        // moves it to characters 40 to 50.
        sql("INSERT INTO bicra (bicra_id,aicra_id,b_adsoyad,b_nufusno,b_sonalan) VALUES (10,1,'AHMET YILMAZ','11111111110','11111111110'),"
                + " (20,2,'" + latin("ŞAHİN KAYA") + "',NULL,'" + String.format("%-24s", "99999999990") + "22222222220'),"
                + " (21,2,'" + latin("MEHMET DEMİR") + "',NULL,'" + String.format("%-39s", "99999999990") + "33333333330')");
    }

    @Test
    void icraProConnectionCreatesItsFiveTables() throws Exception {
        // The five tables are dropped first, so a count of 5 afterwards proves the route created
        // them, not merely that they already existed.
        sql("DROP TABLE mernis, ssk, sgkkamu, bagkur, isyeri");
        ok("/xml/icraProConnection", "");
        assertEquals(List.of("5"), rows("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='fazil2'"
                + " AND table_name IN ('mernis','ssk','sgkkamu','bagkur','isyeri')"));
    }

    @Test
    void sqlMemOnADriveGivesHostAndPortAndAnUnreachableDatabaseAnswersTheConnectionError() throws Exception {
        // A fixed path where the route looks for SQL.MEM. The first write points at port 3306 and
        // must connect; the second points at 3399, where the test expects no database, and must
        // answer the connection error with status_code 0.
        Path mem = Path.of("D:/icraPSQL/SQL.MEM");
        Files.createDirectories(mem.getParent());
        try {
            Files.write(mem, sqlMem("localhost", "3306"));
            ok("/xml/icraProConnection", "");
            Files.write(mem, sqlMem("localhost", "3399"));
            String r = post("/xml/icraProConnection", "");
            assertTrue(r.contains("<message>İcraPro bağlantı başarısız</message>") && r.contains("<status_code>0</status_code>"), r);
        } finally {
            FileUtils.deleteDirectory(mem.getParent().getParent().toFile());
        }
    }

    @Test
    void setTcForUpdatesWritesTcIni() throws Exception {
        try {
            assertTrue(ProxyRun.post("/xml/setTcForUpdates", "<root><tc>12345678950</tc></root>").body().contains("<status>success</status>"));
            // tc.ini is read from the test's working directory and removed in finally, so no file
            // is left behind for later runs.
            assertEquals("12345678950", Files.readString(Path.of("tc.ini")).trim());
        } finally {
            Files.deleteIfExists(Path.of("tc.ini"));
        }
    }

    @Test
    void setDosyaEsasNoChangesTheCardAndOfficeInTheDatabaseIcraproKlasorNames() throws Exception {
        // kartId 1 here is the aicram_id, not a_dosyano 15. The office name is sent in Turkish and
        // expected in the table in its latin form.
        String r = ok("/xml/setDosyaEsasNo", "<kartId>1</kartId><dosyaEsasNo>2021/111</dosyaEsasNo><icraDairesi>İZMİR 2. İCRA DAİRESİ</icraDairesi>");
        assertTrue(r.contains("<detail>1 numaralı karta 2021/111 no eklendi.</detail>"), r);
        assertEquals(List.of("2021/111|" + latin("İZMİR 2. İCRA DAİRESİ")), rows("SELECT a_icdosno,a_icradar FROM aicra WHERE aicram_id=1"));
        // A copy of aicra in a second database, with card 2 in it, checks that icraproKlasor sends
        // the update there: fazil2_klasor gets 2021/222 while fazil2 keeps 2021/200. The database
        // is dropped in finally.
        sql("CREATE DATABASE IF NOT EXISTS fazil2_klasor");
        try {
            sql("CREATE TABLE fazil2_klasor.aicra LIKE aicra");
            sql("INSERT INTO fazil2_klasor.aicra SELECT * FROM aicra");
            ok("/xml/setDosyaEsasNo", "<kartId>2</kartId><dosyaEsasNo>2021/222</dosyaEsasNo><icraproKlasor>fazil2_klasor</icraproKlasor>");
            assertEquals(List.of("2021/222"), rows("SELECT a_icdosno FROM fazil2_klasor.aicra WHERE aicram_id=2"));
            assertEquals(List.of("2021/200"), rows("SELECT a_icdosno FROM aicra WHERE aicram_id=2"));
        } finally {
            sql("DROP DATABASE fazil2_klasor");
        }
    }

    @Test
    void setMTSDosyaNoChangesTheCardAndOffice() throws Exception {
        // This route takes the card as aicraId and also replaces the office name.
        ok("/xml/setMTSDosyaNo", "<aicraId>2</aicraId><mtsDosyaNo>MTS-9</mtsDosyaNo><icraDairesi>ANKARA 2. İCRA DAİRESİ</icraDairesi>");
        assertEquals(List.of("MTS-9|" + latin("ANKARA 2. İCRA DAİRESİ")), rows("SELECT mts_dos_no,a_icradar FROM aicra WHERE aicram_id=2"));
    }

    @Test
    void setDosyaEsasNoByUyapDosyaIdChangesTheCardHoldingThatId() throws Exception {
        ok("/xml/setDosyaEsasNoByUyapDosyaId", "<uyapDosyaId>U-2</uyapDosyaId><dosyaEsasNo>2021/222</dosyaEsasNo>");
        // Only card 2, which holds U-2, changes; card 1 keeps 2021/100.
        assertEquals(List.of("1|2021/100", "2|2021/222"), rows("SELECT aicram_id,a_icdosno FROM aicra ORDER BY 1"));
    }

    @Test
    void setUyapDosyaIdChangesTheCard() throws Exception {
        ok("/xml/setUyapDosyaId", "<aicraId>1</aicraId><uyapDosyaId>U-1</uyapDosyaId>");
        // Card 2's U-2 stays, so only the addressed card is written.
        assertEquals(List.of("1|U-1", "2|U-2"), rows("SELECT aicram_id,uyap_dosya_id FROM aicra ORDER BY 1"));
    }

    @Test
    void mernisStoresTheRowWithTheDebtorEachDateFormAsADateAndABadDateEmpty() throws Exception {
        // Each date form is covered. "31.12.2019" is day.month.year and "5/1/1980" is
        // day/month/year, giving 1980-01-05. "2001/02/03" is year/month/day. An ISO date passes
        // through unchanged. "bilinmiyor" is not a date and is stored as NULL, which rows() shows
        // as "null". The TC matches b_nufusno of debtor 10.
        ok("/xml/mernis", "<kartId>1</kartId><tcKimlikNo>11111111110</tcKimlikNo><adi>AHMET</adi><soyadi>YILMAZ</soyadi>"
                + "<mahalle>ÇİÇEK MAH.</mahalle><beyanTarihi>31.12.2019</beyanTarihi><tasinmaTarihi>2019-12-30</tasinmaTarihi>"
                + "<dogumTarihi>5/1/1980</dogumTarihi><verTarih>2001/02/03</verTarih><tescilTarihi>bilinmiyor</tescilTarihi>");
        assertEquals(List.of("1|10|" + latin("ÇİÇEK MAH.") + "|2019-12-31|2019-12-30|1980-01-05|2001-02-03|null"), rows("SELECT aicra_id,"
                + "bicra_id,mahalle,beyan_tarihi,tasinma_tarihi,nuf_dogum_tarihi,verildigi_tarih,tescil_tarihi FROM mernis"));
    }

    @Test
    void sskFindsTheCardByFileNumberAndTheDebtorByTheTcAtPlace25() throws Exception {
        // 2021/200 is card 2's a_icdosno, and 22222222220 is found at character 25 of debtor 20's
        // b_sonalan; "01.02.2010" is stored as 2010-02-01.
        ok("/xml/ssk", "<dosyaEsasNo>2021/200</dosyaEsasNo><tcKimlikNo>22222222220</tcKimlikNo><sicilNo>S-1</sicilNo>"
                + "<ilkIseGirisTarihi>01.02.2010</ilkIseGirisTarihi>");
        assertEquals(List.of("2|20|S-1|2010-02-01"), rows("SELECT aicra_id,bicra_id,sicil_no,ilk_ise_giris_tarihi FROM ssk"));
    }

    @Test
    void sgkBagkurFindsTheCardByTheDebtorsTcWhenTheFileNumberIsUnknown() throws Exception {
        // 1999/1 matches no card, so the card comes from the debtor whose b_sonalan holds
        // 33333333330 at character 40: debtor 21 on card 2.
        ok("/xml/sgkBagkur", "<dosyaEsasNo>1999/1</dosyaEsasNo><tcKimlikNo>33333333330</tcKimlikNo><bagkurNo>B-7</bagkurNo>"
                + "<tescilTarihi>2015-06-01</tescilTarihi>");
        assertEquals(List.of("2|21|B-7|2015-06-01"), rows("SELECT aicra_id,bicra_id,bagkur_no,tescil_tarihi FROM bagkur"));
    }

    @Test
    void kamuFindsTheDebtorByTurkishNameWhenTheTcDoesNotMatch() throws Exception {
        // No debtor holds 44444444440, so the match falls to name and surname against b_adsoyad.
        // That column stores "MEHMET DEMİR" in latin form, so the route must compare in that same
        // encoding.
        ok("/xml/kamu", "<kartId>2</kartId><tcKimlikNo>44444444440</tcKimlikNo><adi>MEHMET</adi><soyadi>DEMİR</soyadi><kurum>MİLLİ EĞİTİM</kurum>");
        assertEquals(List.of("2|21|" + latin("DEMİR") + "|" + latin("MİLLİ EĞİTİM")), rows("SELECT aicra_id,bicra_id,soyad,kurum FROM sgkkamu"));
    }

    @Test
    void isyeriStoresEachWorkplaceWithItsManagerAsDebtorWhereTheTcMatches() throws Exception {
        String item = "<item><isyeriBilgileri><isyeriUnvani>%s</isyeriUnvani></isyeriBilgileri>"
                + "<yoneticiBilgileri><tcKimlikNo>%s</tcKimlikNo></yoneticiBilgileri></item>";
        // The first manager's TC is debtor 10's, so that row gets bicra_id 10. The second matches
        // no debtor and is still stored for card 1, with bicra_id 0.
        ok("/xml/isyeri", "<kartId>1</kartId>" + item.formatted("ÖRNEK A.Ş.", "11111111110") + item.formatted("DİĞER LTD.", "55555555550"));
        assertEquals(List.of("1|10|" + latin("ÖRNEK A.Ş."), "1|0|" + latin("DİĞER LTD.")),
                rows("SELECT aicra_id,bicra_id,isy_isyeri_unvani FROM isyeri ORDER BY isyeri_id"));
    }

    @Test
    void egmStoresEachVehicleForTheCardOfTheFileNumber() throws Exception {
        String arac = "<arac><tcKimlikNo>11111111110</tcKimlikNo><plaka>%s</plaka><tescilTarihi>%s</tescilTarihi></arac>";
        // Both vehicles go to card 1 through file number 2021/100, and "07.05.2018" is normalised
        // like the ISO date beside it.
        ok("/xml/egm", "<dosyaEsasNo>2021/100</dosyaEsasNo>" + arac.formatted("34ABC123", "2018-05-06") + arac.formatted("06XYZ9", "07.05.2018"));
        assertEquals(List.of("1|34ABC123|2018-05-06", "1|06XYZ9|2018-05-07"), rows("SELECT aicra_id,plaka,tescil_tarihi FROM egm ORDER BY egm_id"));
    }

    @Test
    void mahrumiyetStoresEachAnnotationOfThePlate() throws Exception {
        String item = "<item><dosyaNo>%s</dosyaNo><serhTuru>HACİZ</serhTuru><eklemeTarihi>%s</eklemeTarihi></item>";
        // Each item becomes its own row, carrying the plate and card from the request's top level.
        ok("/xml/mahrumiyet", "<kartId>2</kartId><plaka>34ABC123</plaka>" + item.formatted("2020/5", "10.10.2020") + item.formatted("2021/6", "2021-11-11"));
        assertEquals(List.of("2|34ABC123|2020/5|" + latin("HACİZ") + "|2020-10-10", "2|34ABC123|2021/6|" + latin("HACİZ") + "|2021-11-11"),
                rows("SELECT aicra_id,plaka,dosya_no,serh_turu,ekleme_tarihi FROM mahrumiyet ORDER BY mahrumiyet_id"));
    }

    @Test
    void aCardIsFoundByKartIdBeforeTheFileNumberAndByTheFileNumberBeforeTheTc() throws Exception {
        // Request one gives kartId 2 together with card 1's file number and card 1's debtor TC,
        // and is stored under 2, so kartId wins. Request two gives card 1's file number with card
        // 2's debtor TC, and is stored under 1, so the file number beats the TC. Request three
        // shows that an empty kartId counts as missing.
        ok("/xml/kamu", "<kartId>2</kartId><dosyaEsasNo>2021/100</dosyaEsasNo><tcKimlikNo>11111111110</tcKimlikNo>");
        ok("/xml/kamu", "<dosyaEsasNo>2021/100</dosyaEsasNo><tcKimlikNo>22222222220</tcKimlikNo>");
        ok("/xml/mernis", "<kartId></kartId><dosyaEsasNo>2021/200</dosyaEsasNo><tcKimlikNo>11111111110</tcKimlikNo>");
        assertEquals(List.of("2", "1"), rows("SELECT aicra_id FROM sgkkamu ORDER BY kamu_id"));
        assertEquals(List.of("2"), rows("SELECT aicra_id FROM mernis"));
    }

    @Test
    void aCardThatNeitherTheFileNumberNorTheTcFindsIsNotFoundAndNothingIsStored() throws Exception {
        // No card has 1999/1, and no debtor has 44444444440 in b_nufusno or b_sonalan, so no card
        // is found.
        String r = post("/xml/sgkBagkur", "<dosyaEsasNo>1999/1</dosyaEsasNo><tcKimlikNo>44444444440</tcKimlikNo>");
        assertTrue(r.contains("<status>fail</status>") && r.contains("İcraPro kart numarası bulunamadı"), r);
        // the plate's annotations come without a TC, which matches no debtor's empty fields
        r = post("/xml/mahrumiyet", "<dosyaEsasNo>1999/1</dosyaEsasNo><plaka>34ABC123</plaka><item><dosyaNo>2020/5</dosyaNo></item>");
        assertTrue(r.contains("<status>fail</status>") && r.contains("İcraPro kart numarası bulunamadı"), r);
        // A fail reply must leave nothing behind in either table.
        assertEquals(List.of("0|0"), rows("SELECT (SELECT COUNT(*) FROM bagkur),(SELECT COUNT(*) FROM mahrumiyet)"));
    }

    @Test
    void aRequestWithoutKartIdAndFileNumberGetsTheFieldError() throws Exception {
        // The TC alone matches debtor 10, yet the route refuses: without kartId or a file number
        // it fails and names both missing fields.
        String r = post("/xml/kamu", "<tcKimlikNo>11111111110</tcKimlikNo>");
        assertTrue(r.contains("<status>fail</status>") && r.contains("<error_description>dosyaEsasno,kartId</error_description>"), r);
        assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM sgkkamu"));
    }

    @Test
    void getListListsTheCardsWithTurkishOfficeNames() throws Exception {
        String r = ok("/xml/getList", "");
        // In the list, kartId shows a_dosyano (15, 16), and the office name comes back in Turkish
        // although the table holds its latin form.
        assertTrue(r.contains("<item><aicraId>1</aicraId><kartId>15</kartId><durum>D</durum><dosyaNo>2021/100</dosyaNo>"
                + "<birimAdi>İSTANBUL 3. İCRA DAİRESİ</birimAdi><takipTarihi>2021-03-04</takipTarihi></item>"), r);
        assertTrue(r.contains("<item><aicraId>2</aicraId><kartId>16</kartId>"), r);
    }

    @Test
    void getXmlContentAnswersAFileOfTheUsersHomeInBase64WithItsMimeTypeAndAFaultForAMissingOrOutsideFile(@TempDir Path dir) throws Exception {
        // The home directory is created if absent, so the temp file can be placed under it. The
        // reply must carry the file's exact bytes in base64, with the XML mime type.
        Path home = Files.createDirectories(Path.of(System.getProperty("user.home")));
        Path f = Files.writeString(Files.createTempFile(home, "belge", ".xml"), "<belge>İçerik</belge>");
        try {
            String r = ok("/xml/getXmlContent", "<path>" + f + "</path>");
            assertTrue(r.contains("<file>" + Base64.getEncoder().encodeToString(Files.readAllBytes(f)) + "</file>")
                    && r.contains("<mimeType>application/xml</mimeType>"), r);
        } finally {
            Files.delete(f);
        }
        // One path under home does not exist; the other exists but lies in the JUnit temp
        // directory. Both must get the same not-found fault.
        for (Path missing : List.of(home.resolve("yok.xml"), Files.writeString(dir.resolve("disarida.xml"), "<belge/>"))) {
            String r = post("/xml/getXmlContent", "<path>" + missing + "</path>");
            assertTrue(r.contains("<status>fail</status>") && r.contains("<error_description>Dosya bulunamadı !!</error_description>"), r);
        }
    }

    /** Posts the fields as the client does: their Windows-1254 bytes in base64, inside b64Xml. */
    private static String post(String path, String fields) throws Exception {
        // Each Turkish letter becomes one Windows-1254 byte before base64, matching what the
        // routes decode.
        String b64 = Base64.getEncoder().encodeToString(fields.getBytes(CP1254));
        return ProxyRun.post(path, "<root><b64Xml>" + b64 + "</b64Xml></root>").body();
    }

    /**
     * Fails the test on any reply without the success status, and returns the reply for further
     * checks.
     */
    private static String ok(String path, String fields) throws Exception {
        String r = post(path, fields);
        assertTrue(r.contains("<status>success</status>"), r);
        return r;
    }

    /** Turkish text as the routes store it: its Windows-1254 bytes read as latin1. */
    private static String latin(String s) {
        // For example, "Ş" becomes its single Windows-1254 byte, which reads as "Þ" in latin1;
        // Common.latin1totr maps it back.
        return new String(s.getBytes(CP1254), StandardCharsets.ISO_8859_1);
    }

    /**
     * SQL.MEM as the office program saves it: a FoxPro memory file of character variables 201 wide (length byte 202,
     * the mark the parser splits on): MEMSERVER the host, MEMSERVER2 the machine kind, MEMSERVER3 the port.
     */
    private static byte[] sqlMem(String host, String port) {
        // Each variable takes a 32-byte header plus a 202-byte value: 201 space-padded characters
        // and a NUL. Three variables give 702 bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] v : new String[][] {{"MEMSERVER", host}, {"MEMSERVER2", "SUNUCU"}, {"MEMSERVER3", port}}) {
            byte[] head = new byte[32]; // name (11, NUL padded), type 'C'+128, 4 reserved, length, decimals, 14 reserved
            // The longest name, MEMSERVER3, is 10 bytes, so the 11-byte name field always keeps at
            // least one NUL.
            System.arraycopy(v[0].getBytes(StandardCharsets.US_ASCII), 0, head, 0, v[0].length());
            head[11] = (byte) 0xC3;
            head[16] = (byte) 202;
            out.writeBytes(head);
            out.writeBytes(String.format("%-201s\0", v[1]).getBytes(StandardCharsets.US_ASCII));
        }
        return out.toByteArray();
    }

    /**
     * Runs on the shared connection; the statement is closed after each call.
     */
    private static void sql(String s) throws Exception {
        try (Statement st = db.createStatement()) {
            st.execute(s);
        }
    }

    /** Each row's columns joined by '|'. */
    private static List<String> rows(String query) throws Exception {
        List<String> out = new ArrayList<>();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                StringJoiner row = new StringJoiner("|");
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // String.valueOf turns SQL NULL into "null", as the mernis test expects, and
                    // dates come back as yyyy-mm-dd text.
                    row.add(String.valueOf(rs.getString(i)));
                }
                out.add(row.toString());
            }
        }
        return out;
    }
}
