package com.gardetra.tv;

public final class R {
  private R() {}

  public static final class color {
    public static int accent = 2131099648;

    public static int black = 2131099651;

    public static int primary = 2131099665;

    public static int primary_dark = 2131099666;

    public static int white = 2131099671;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 2131230806;

    public static int ic_notification = 2131230807;

    public static int light_logo = 2131230808;

    public static int tv_banner = 2131230822;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131689473;

    public static int error_no_cached_content = 2131689487;

    public static int error_no_network = 2131689488;

    public static int error_sync_failed = 2131689489;

    public static int setup_branch_label = 2131689608;

    public static int setup_save = 2131689609;

    public static int setup_screen_label = 2131689610;

    public static int setup_subdomain_hint = 2131689611;

    public static int sync_notification_message = 2131689614;

    public static int sync_notification_title = 2131689615;

    public static int watchdog_notification_message = 2131689620;

    public static int watchdog_notification_title = 2131689621;

    private string() {}
  }

  public static final class style {
    public static int Theme_GardeTraNative = 2131755053;

    private style() {}
  }

  public static final class xml {
    public static int device_admin = 2131886080;

    public static int file_paths = 2131886081;

    public static int network_security_config = 2131886082;

    private xml() {}
  }
}
