// Stand-in for the ad service's SDK: it requests no ad and touches no network. It answers with a
// blank banner of banner size and a click-through URL on this machine.
import javax.microedition.lcdui.Image;

public class BannerAds {

	public static void start(int progress, int position, int mode) {
		System.out.println("BannerAds: ad requested (" + progress + ", " + position + ", "
				+ mode + ")");
	}

	public static Image loadBannerImage(String name, int timeout) {
		return Image.createImage(330, 50);
	}

	public static String getBannerUrl(String name) {
		return "http://localhost/" + name;
	}
}
