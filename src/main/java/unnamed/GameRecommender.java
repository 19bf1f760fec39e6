/*
 * Collects recommended games at construction: names and blurbs come from Dialog.lookup text keys
 * and links from MIDlet application properties, kept in three parallel arrays of length gameCount.
 * Callers then read entries by index and open links through platformRequest, which ignores any
 * exception.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameRecommender
{
	public int gameCount;/// 游戏数量
	public String moreDescription;/// 更多游戏的描述文字
    
	/// 引用的 MIDlet
	private MIDlet midlet;
	private String gameCenterUrl;	/// 游戏大厅的网址
	private String[] names;			/// 游戏名称
	private String[] descriptions;	/// 游戏简介
	private String[] urls;			/// 游戏网址

	/// 读取游戏推荐信息
	public GameRecommender(MIDlet midlet)
	{
		this.midlet = midlet;
		gameCount = 0;
		moreDescription = null;
		gameCenterUrl = null;
		names = null;
		descriptions = null;
		urls = null;

		moreDescription = Dialog.lookup("更多游戏_描述");
		gameCenterUrl = this.midlet.getAppProperty("GameCenterUrl");
		// Runs last because loadGames reads midlet, which must already be set.
		loadGames();
	}

	/// 游戏推荐功能是否可用
	public final boolean isAvailable()
	{
		if (moreDescription == "") return false;
        if (gameCenterUrl == null || gameCenterUrl.equals("")) return false;
        
		return true;
	}

	public final void openGameCenter()
	{
		try
		{
			midlet.platformRequest(gameCenterUrl);
		}
		catch (Exception err)
		{
		}
	}

	/// 读取所有游戏的信息
	private void loadGames()
	{
		String name, description, url;
		// Reads entries from index 0 upward until a name lookup comes back empty, so a gap ends
		// the list: if game 2 has no name, game 3 is never read.
		while ((name = Dialog.lookup("精彩推荐_游戏名_" + gameCount)) != "")
		{
			if ((description = Dialog.lookup("精彩推荐_游戏简介_" + gameCount)) == "") return;
			// Property numbers start at 1 while text keys start at 0, so game 0 needs Tj1Url. A
			// missing description or URL stops loading and keeps the earlier entries.
			if ((url = midlet.getAppProperty("Tj" + (gameCount + 1) + "Url")) == null || url.equals("")) return;

			gameCount++;
			// Each new entry rebuilds all three arrays one longer, so they always share length
			// gameCount; with no entries they stay null.
			if (gameCount == 1)
			{
				names = new String[gameCount];
				descriptions = new String[gameCount];
				urls = new String[gameCount];

				names[0] = name;
				descriptions[0] = description;
				urls[0] = url;
			}
			else
			{
				String[] temp = new String[gameCount];
				System.arraycopy(names, 0, temp, 0, gameCount - 1);
				temp[gameCount - 1] = name;
				names = temp;

				temp = new String[gameCount];
				System.arraycopy(descriptions, 0, temp, 0, gameCount - 1);
				temp[gameCount - 1] = description;
				descriptions = temp;

				temp = new String[gameCount];
				System.arraycopy(urls, 0, temp, 0, gameCount - 1);
				temp[gameCount - 1] = url;
				urls = temp;
			}
		}
	}

	/// 指定编号的游戏名字
	public final String getName(int index)
	{
		// Index must run from 0 to gameCount - 1; otherwise, or when there are no entries, Java
		// throws.
		return names[index];
	}

	/// 指定编号的游戏简介
	public final String getDescription(int index)
	{
		return descriptions[index];
	}

	/// 指定编号的游戏图标
	public static Image loadIcon(int index)
	{
		Image result = null;
		try
		{
			// Index 0 loads /rec0.png; if the resource is missing, result stays null.
			result = Image.createImage("/rec" + index + ".png");
		}
		catch (Exception err)
		{
		}

		return result;
	}

	/// 打开指定编号游戏的网址
	public final void openGame(int index)
	{
		try
		{
			midlet.platformRequest(urls[index]);
		}
		catch (Exception err)
		{
		}
	}
}
