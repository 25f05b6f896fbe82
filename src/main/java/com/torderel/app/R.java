package com.torderel.app;

public final class R {
  private R() {}

  public static final class color {
    public static int amber=0x7f05001b;
    public static int brand=0x7f050022;
    public static int brand_dark=0x7f050023;
    public static int navy=0x7f0502f0;
    public static int sky=0x7f050301;
    public static int strip_bg=0x7f050302;
    public static int strip_fg=0x7f050303;

    private color() {}
  }
  public static final class drawable {
    public static int author_bg=0x7f070077;
    public static int author_video_bg=0x7f070078;
    public static int badge_bg=0x7f07007b;
    public static int ic_feeds=0x7f070092;
    public static int ic_launcher_background=0x7f070094;
    public static int ic_launcher_foreground=0x7f070095;
    public static int ic_launcher_monochrome=0x7f070096;
    public static int ic_logo=0x7f070097;

    private drawable() {}
  }
  public static final class id {
    public static int accent=0x7f080010;
    public static int action_add=0x7f080035;
    public static int action_all_articles=0x7f080036;
    public static int action_feeds=0x7f080041;
    public static int action_logout=0x7f080043;
    public static int action_mark_all=0x7f080044;
    public static int action_refresh=0x7f08004a;
    public static int action_toggle_all=0x7f08004c;
    public static int author=0x7f08005c;
    public static int badge=0x7f080062;
    public static int closeButton=0x7f080084;
    public static int cover=0x7f080093;
    public static int doneButton=0x7f0800ad;
    public static int email=0x7f0800bf;
    public static int empty=0x7f0800c1;
    public static int error=0x7f0800c6;
    public static int list=0x7f080105;
    public static int loadMoreButton=0x7f080108;
    public static int loadMoreProgress=0x7f080109;
    public static int loginButton=0x7f08010a;
    public static int meta=0x7f080126;
    public static int name=0x7f080148;
    public static int openButton=0x7f08015e;
    public static int password=0x7f080176;
    public static int prevButton=0x7f080181;
    public static int progress=0x7f080182;
    public static int progressRow=0x7f080183;
    public static int registerButton=0x7f080189;
    public static int serverUrl=0x7f0801a9;
    public static int skipButton=0x7f0801b1;
    public static int strip=0x7f0801ce;
    public static int summary=0x7f0801d1;
    public static int swipe=0x7f0801d3;
    public static int title=0x7f0801f3;
    public static int url=0x7f080209;
    public static int watched=0x7f080215;
    public static int watchedLabel=0x7f080216;
    public static int web=0x7f080217;

    private id() {}
  }
  public static final class layout {
    public static int activity_articles=0x7f0b001c;
    public static int activity_feeds=0x7f0b001d;
    public static int activity_login=0x7f0b001e;
    public static int activity_reader=0x7f0b001f;
    public static int activity_tags=0x7f0b0020;
    public static int dialog_add_feed=0x7f0b0031;
    public static int item_article=0x7f0b0034;
    public static int item_feed=0x7f0b0035;
    public static int item_load_more=0x7f0b0036;
    public static int item_tag=0x7f0b0037;

    private layout() {}
  }
  public static final class menu {
    public static int menu_articles=0x7f0d0000;
    public static int menu_feeds=0x7f0d0001;
    public static int menu_tags=0x7f0d0002;

    private menu() {}
  }
  public static final class mipmap {
    public static int ic_launcher=0x7f0e0000;
    public static int ic_launcher_round=0x7f0e0001;

    private mipmap() {}
  }
  public static final class plurals {
    public static int feeds_count=0x7f0f0000;

    private plurals() {}
  }
  public static final class string {
    public static int add_feed=0x7f10001b;
    public static int all_articles=0x7f10001c;
    public static int all_caught_up=0x7f10001d;
    public static int app_name=0x7f10001f;
    public static int back_to_list=0x7f100021;
    public static int cancel=0x7f10002f;
    public static int create_account=0x7f100034;
    public static int email=0x7f100035;
    public static int error_network=0x7f100038;
    public static int feed_url_hint=0x7f10003c;
    public static int feeds=0x7f10003d;
    public static int leaving_message=0x7f100041;
    public static int leaving_open=0x7f100042;
    public static int leaving_stay=0x7f100043;
    public static int leaving_title=0x7f100044;
    public static int load_more=0x7f100045;
    public static int log_in=0x7f100046;
    public static int log_out=0x7f100047;
    public static int mark_all_read=0x7f100058;
    public static int newest_prefix=0x7f1000ad;
    public static int no_articles=0x7f1000ae;
    public static int no_feeds=0x7f1000af;
    public static int no_more_articles=0x7f1000b0;
    public static int nothing_unread=0x7f1000b1;
    public static int password=0x7f1000b2;
    public static int reader_close=0x7f1000b8;
    public static int reader_done=0x7f1000b9;
    public static int reader_open=0x7f1000ba;
    public static int reader_prev=0x7f1000bb;
    public static int reader_skip=0x7f1000bc;
    public static int refresh=0x7f1000bd;
    public static int server_url=0x7f1000c2;
    public static int session_expired=0x7f1000c3;
    public static int show_all=0x7f1000c4;
    public static int show_unread_only=0x7f1000c5;
    public static int subscribe=0x7f1000c9;
    public static int unread=0x7f1000ca;
    public static int unsubscribe=0x7f1000cb;
    public static int unsubscribe_confirm=0x7f1000cc;

    private string() {}
  }
  public static final class style {
    public static int ReaderStripButton=0x7f110144;
    public static int Theme_TordeRel=0x7f110222;
    public static int Theme_TordeRel_Reader=0x7f110223;

    private style() {}
  }
  public static final class xml {
    public static int network_security_config=0x7f130000;

    private xml() {}
  }
}
