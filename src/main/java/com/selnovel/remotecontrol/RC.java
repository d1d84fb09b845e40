/*
 * Holds constants shared across the app. They cover the demo flag taken from the package name and
 * time spans in milliseconds. They also cover intent extra keys, the network type values stored
 * under PROPERTY_IP_COMMUNICATION, network addresses, default values for settings and media center
 * keys. Nothing here changes after class loading.
 */
package com.selnovel.remotecontrol;

public final class RC {

	public static final String GLOBAL_START_IN_MEDIA_CENTER = "StartInMediaCenter";

	/**
	 * This class contains key words for this app
	 */
	public static final class Constants {

		/**
		 * True unless the package name contains "paid". The suffix is a compile-time constant, so
		 * it is already set even though it is declared further down.
		 */
		public static final boolean DEMO = !R.class.getPackage().getName()
				.contains(Constants.PACKAGE_SUFFIX_FULL_VERSION);
		/**
		 * Request code shared by MainActivity's startActivityForResult call for the unlock screen
		 * and its onActivityResult.
		 */
		public static final int CHECK_ID = 59712;
		/**
		 * 1000*60*60*24*7 = 604,800,000, which fits in an int, so the int arithmetic does not
		 * overflow before widening to long.
		 */
		public static final long WEEK_TIME = ((1000 * 60) * 60) * 24 * 7;
		/**
		 * 2 days for test
		 */
		public static final long TEST_TIME = ((1000 * 60) * 60) * 24 * 2;
		public static final String APP_VERSION_CODE = "APP_VERSION_CODE";
		/**
		 * FirstStartActivity.onCreate reads this extra to choose its layout, and MainActivity sets
		 * it to the first-start layout.
		 */
		public static final String FIRST_START_LAYOUT_ID = "FIRST_START_LAYOUT_ID";

		/**
		 * Network type value for a Bluetooth connection
		 */
		public static final String NET_TYPE_BLUETOOTH = "Bluetooth";

		/**
		 * Network type value for a TCP/UDP connection
		 */
		public static final String NET_TCP_UDP = "TCP/UDP";
		public static final String NET_TCP = "TCP";

		/**
		 * Also forms the end of URL_TO_BUY.
		 */
		public static final String DEMO_PACKAGE = "com.selnovel.remotecontrol";
		public static final String PACKAGE_SUFFIX_FULL_VERSION = "paid";

		/**
		 * URL pattern with email {@link String#format(String, Object...)} with
		 * one argument as %s is requested
		 */
		public static final String URL_PATTERN = "http://registration.example/regcheck.php?Email=%s";

		/**
		 * URL Where to start market
		 */
		public static final String URL_TO_BUY = "https://market.android.com/details?id="
				+ DEMO_PACKAGE;

		public static final String BT_NULLADDRESS = "00:00:00:00:00:00";

		/**
		 * UUID used for the Bluetooth connection to the PC
		 */
		public static final String BLUETOOTH_GUID = "CE247A46-496A-4805-800A-660872E5DA8A";

		/**
		 * These are the IPv4 limited broadcast and loopback addresses.
		 */
		public static final String IPV4_BROADCAST = "255.255.255.255";

		public static final String IPV4_LOCALHOST = "127.0.0.1";
	}

	/**
	 * Default settings used when no application settings are set
	 */
	public static final class Defaults {
		public static final String PROPERTY_HASHMAP = "MD5";
		/**
		 * This matches the true default MainActivity passes when reading the seeding flag.
		 */
		public static final boolean PROPERTY_DB_INIT = true;
		public static final boolean PROPERTY_OVERRIDE_VOLUME_BUTTONS = false;
		public static final String PROPERTY_LOCALE_OVERRIDE = "";
		/**
		 * This is the same value FirstStartActivity stores when Wi-Fi is chosen.
		 */
		public static final String PROPERTY_IP_COMMUNICATION = Constants.NET_TCP_UDP;
		public static final String PROPERTY_STORAGE_LOCATION = "/sdcard/remotecontrol/";
		public static final boolean PROPERTY_KEEP_SCREEN_ON = false;
		public static final int PROPERTY_VIBRATE_LENGTH = 10;
		public static final boolean PROPERTY_VIBRATE_ON_COMMAND_SEND = false;
		public static final int DEFAULT_PORT = 8637;
		public static final boolean PROPERTY_CHECK_ONLINE = false;
		public static final int PROPERTY_CHECK_ONLINE_REPEAT_VALUE = 0;
		public static final String PROPERTY_LAST_CUSTOM_FILE_LOCATION = "";
		public static final boolean PROPERTY_NO_MOBILE_DATA = true;
		/**
		 * These match the true defaults that MainActivity and MainBroadcastListener pass when
		 * reading these two flags.
		 */
		public static final boolean PROPERTY_SHOW_FIRST_START_ACTIVITY = true;
		public static final boolean PROPERTY_NOTIFICATIONS_SMS = true;
		public static final int PROPERTY_CURRENT_VERSION = 1;
		public static final boolean PROPERTY_SEARCH_BUTTON_MUTE = false;
	}

	/**
	 * Keys for opening the media center sections
	 */
	public static final class MediaCenter {
		public static final String OPEN_TELEVISION = "OpenTelevision";
		public static final String OPEN_PICTURE = "OpenPicture";
		public static final String OPEN_AUDIO = "OpenAudio";
		public static final String OPEN_VIDEO = "OpenVideo";
	}

	public static final class Audio {

	}

	public static final class Video {

	}

	public static final class Television {

	}

	public static final class Picture {

	}

	public static final class Errors{
		public static final String TRAN_ENDPOINT_NOT_CONNECTED = "Transport endpoint is not connected";
	}
}
