// Stand-in for the ad service's SDK: an ad request is only printed, nothing goes over the network.
// The banner is a blank image of banner size and its click-through URL points at this machine.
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
