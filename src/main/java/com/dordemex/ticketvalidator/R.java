package com.dordemex.ticketvalidator;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static final int reply_entries = 2130903040;

    public static final int reply_values = 2130903041;
  }

  public static final class color {
    private color() {}

    public static final int black = 2131099681;

    public static final int error = 2131099737;

    public static final int green = 2131099742;

    public static final int grey = 2131099743;

    public static final int purple_200 = 2131099836;

    public static final int purple_500 = 2131099837;

    public static final int purple_700 = 2131099838;

    public static final int success = 2131099846;

    public static final int teal_200 = 2131099853;

    public static final int teal_700 = 2131099854;

    public static final int white = 2131099859;
  }

  public static final class drawable {
    private drawable() {}

    public static final int drawable__icon = 2131230829;

    public static final int drawable_land__screen = 2131230830;

    public static final int drawable_port__screen = 2131230831;

    public static final int ic_launcher_background = 2131230833;

    public static final int ic_launcher_foreground = 2131230834;
  }

  public static final class id {
    private id() {}

    public static final int btnGuests = 2131296345;

    public static final int btnScanner = 2131296346;

    public static final int config = 2131296368;

    public static final int entradasValidadas = 2131296410;

    public static final int loadingSpinner = 2131296462;

    public static final int settings = 2131296557;

    public static final int tableLayout = 2131296592;

    public static final int textLog = 2131296608;

    public static final int textResult = 2131296609;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_main = 2131492892;

    public static final int guests_list_activity = 2131492910;

    public static final int settings_activity = 2131492965;
  }

  public static final class menu {
    private menu() {}

    public static final int main_menu = 2131558400;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 2131623936;

    public static final int ic_launcher_round = 2131623937;
  }

  public static final class string {
    private string() {}

    public static final int api_key = 2131820571;

    public static final int app_name = 2131820572;

    public static final int cargando = 2131820576;

    public static final int conexion = 2131820582;

    public static final int config = 2131820583;

    public static final int entradas_validadas = 2131820586;

    public static final int error_desconocido = 2131820587;

    public static final int guests_list = 2131820593;

    public static final int log = 2131820606;

    public static final int log_guest = 2131820607;

    public static final int name = 2131820645;

    public static final int password = 2131820647;

    public static final int pax = 2131820653;

    public static final int restaurant = 2131820655;

    public static final int result = 2131820656;

    public static final int scan = 2131820657;

    public static final int show_guest_list = 2131820659;

    public static final int title_activity_settings = 2131820662;

    public static final int url_servidor = 2131820663;

    public static final int user = 2131820664;

    public static final int validateAll = 2131820667;

    public static final int validateOne = 2131820668;
  }

  public static final class style {
    private style() {}

    public static final int Theme_TicketValidator = 2131886572;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 2132017152;

    public static final int data_extraction_rules = 2132017153;

    public static final int root_preferences = 2132017154;
  }
}
