package jalvoro;

/**
 * What the game needs from the phone it runs on: the screen size it draws at, the about and exit
 * texts, and the address the "more games" entry and the exit screen hand to the device.
 */
final class GameHost
{
	static GameScreen gameScreen;

	static String aboutText = "关于\n横版动作游戏\n版本：1.0\n开发：jalvoro 开发组\n感谢您的游玩！";
	static String exitText = "感谢您的游玩！\n更多精彩游戏\n敬请期待";
	static String exitUrl = "http://localhost/";

	/**
	 * The help page's scroll, in pixels; 0 shows its first line at the top.
	 */
	int scrollY;

	static void resize( int width, int height )
	{
		GameScreen.screenWidth = width;
		GameScreen.screenHeight = height;
	}

	void runFrame() {}
}
