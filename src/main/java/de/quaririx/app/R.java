package de.quaririx.app;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_launcher_background = 2131230836;

    public static int ic_launcher_foreground = 2131230837;

    public static int ic_quaririx = 2131230838;

    public static int ic_quaririx_logo = 2131230839;

    public static int logo_quaririx = 2131230840;

    public static int logo_quaririx_text = 2131230841;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131689500;

    public static int cancel = 2131689510;

    public static int contact_email = 2131689532;

    public static int content_rating = 2131689533;

    public static int content_rating_description = 2131689534;

    public static int error_generic = 2131689539;

    public static int error_network = 2131689540;

    public static int loading = 2131689558;

    public static int login = 2131689559;

    public static int logout = 2131689560;

    public static int ok = 2131689620;

    public static int privacy_policy_url = 2131689621;

    public static int register = 2131689624;

    public static int retry = 2131689625;

    public static int settings = 2131689629;

    public static int store_full_description = 2131689634;

    public static int store_short_description = 2131689635;

    public static int store_title = 2131689636;

    public static int version_label = 2131689649;

    public static int version_name = 2131689650;

    public static int website_url = 2131689651;

    private string() {}
  }

  public static final class style {
    public static int Theme_QuariRix = 2131755279;

    private style() {}
  }

  public static final class xml {
    public static int data_safety = 2131886081;

    public static int file_provider_paths = 2131886082;

    public static int network_security_config = 2131886083;

    private xml() {}
  }
}
