-- The office database that ConnectionThread writes to: the tables its routes read and write
-- but do not create (mernis, ssk, sgkkamu, bagkur and isyeri are created by /xml/icraProConnection).
-- Text columns are latin1: the routes write Windows-1254 text read as latin1, /xml/getList reads it back through latin1totr.
CREATE DATABASE IF NOT EXISTS fazil2 DEFAULT CHARACTER SET latin1;
USE fazil2;

CREATE TABLE IF NOT EXISTS aicra (
  aicram_id int(11) NOT NULL auto_increment,
  a_dosyano varchar(20) default NULL,
  a_icdosno varchar(30) NOT NULL default '',
  a_icradar varchar(100) NOT NULL default '',
  a_derdest varchar(10) default NULL,
  a_tartakip date default NULL,
  mts_dos_no varchar(30) default NULL,
  uyap_dosya_id varchar(50) default NULL,
  PRIMARY KEY  (aicram_id)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;

CREATE TABLE IF NOT EXISTS bicra (
  bicra_id int(11) NOT NULL auto_increment,
  aicra_id int(11) default NULL,
  b_adsoyad varchar(150) default NULL,
  b_nufusno varchar(11) default NULL,
  b_sonalan varchar(60) default NULL,
  PRIMARY KEY  (bicra_id)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;

CREATE TABLE IF NOT EXISTS egm (
  egm_id int(11) NOT NULL auto_increment,
  aicra_id int(11) default NULL,
  tckimlikno varchar(11) default NULL,
  adi varchar(100) default NULL,
  soyadi varchar(100) default NULL,
  anne_adi varchar(100) default NULL,
  baba_adi varchar(100) default NULL,
  dogum_tarihi date default NULL,
  dogum_yeri varchar(100) default NULL,
  nufus_birimi varchar(100) default NULL,
  vergi_no varchar(20) default NULL,
  tuzel_kisi_faaliyet_yeri varchar(150) default NULL,
  tuzel_kisilik_ad varchar(150) default NULL,
  arac_durumu varchar(100) default NULL,
  calinti_durumu varchar(100) default NULL,
  cins varchar(100) default NULL,
  kullanim_amaci varchar(100) default NULL,
  kullanim_sekli varchar(100) default NULL,
  marka varchar(100) default NULL,
  model varchar(100) default NULL,
  plaka varchar(20) default NULL,
  plaka_calinti_durumu varchar(100) default NULL,
  renk varchar(50) default NULL,
  sahiplik_tarihi date default NULL,
  tescil_birimi varchar(100) default NULL,
  tescil_tarihi date default NULL,
  tip varchar(100) default NULL,
  trafikten_men_durumu varchar(100) default NULL,
  tarih date default NULL,
  PRIMARY KEY  (egm_id)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;

CREATE TABLE IF NOT EXISTS mahrumiyet (
  mahrumiyet_id int(11) NOT NULL auto_increment,
  aicra_id int(11) default NULL,
  plaka varchar(20) default NULL,
  dosya_no varchar(50) default NULL,
  serh_turu varchar(100) default NULL,
  ekleme_tarihi date default NULL,
  ekleyen_birim varchar(150) default NULL,
  kurum_adi varchar(150) default NULL,
  evrak_tarihi date default NULL,
  tarih date default NULL,
  PRIMARY KEY  (mahrumiyet_id)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;
