/*
 * Holds shared lookup tables and display strings as interface fields, which Java makes implicitly
 * public, static and final, so implementing classes can read them without qualification.
 */
package unnamed;

public interface GameConstants {
	int[] suitStarts = { 1, 0x0a, 0x13, 0x1c, 0x1d, 0x1e, 0x1f, 0x20, 0x21,
			0x22, 0x23, 0x27, 0x2b };
	int[] fanValues = { 0, 1, 0x03, 0x04, 0x05, 0x08, 0x06, 0x04, 0x07,
			0x06, 0x08, 0x04, 0x09, 0x04, 0x0a, 0x01, 0x0d, 0x0c, 0x0f, 0x18, 0x10,
			0x10, 0x12, 0x14, 0x14, 0x14, 0x15, 0x18, 0x20, 0x64 };
	String luckNames[] = { "福神",
			"衰神",
			"糊涂虫",
			"火眼金睛" };
	String actionNames[] = { "吃",
			"碰",
			"杠",
			"胡",
			"自摸",
			"听牌" };

	/* 番种名称 */
	String fanNames[] = { "天胡",
			"地胡",
			"人胡",
			"大四喜",
			"八仙过海",
			"清一色",
			"字一色",
			"大三元",
			"小四喜",
			"五暗刻",
			"天听",
			"地听",
			"七抢一",
			"四暗刻",
			"碰碰胡",
			"混一色",
			"小三元",
			"门清自摸",
			"平胡",
			"全求人",
			"一条龙",
			"三暗刻",
			"门清",
			"自摸",
			"立直",
			"杠上开花",
			"海底捞月",
			"平胡",
			"三元牌",
			"风牌",
			"花牌",
			"做庄",
			"屁胡"
	};

	/**
	 * A single menu row with two entries: resume the game and return to the main menu.
	 */
	String menuItems[][] = { { "继续游戏", "回主菜单" }
	};

	/**
	 * Both arrays have eight entries, so an index that is valid for one is valid for the other.
	 */
	int scoreGroupBounds[] = { 0, 5, 13, 14, 17, 18, 22, 28 };
	int scoreGroupPoints[] = { 16, 8, 6, 4, 3, 2, 1, 0 };
	int tableCoords[] = { 3, 188, 0, 18, 165, 0, 158, 178 };
	int tileOffsetsX[] = { 0, -6, 6, 0, 0, 6, -6, 0 };
	int levelSizes[] = { 15, 15, 15, 15, 20, 20 };
	/**
	 * tileWidths, tileHeights and tileOffsetsY have ten entries each, while the step arrays and
	 * tileOffsetsX have eight.
	 */
	int tileWidths[] = { 10, 20, 20, 10, 10, 20, 20, 10, 10, 19 };
	int tileHeights[] = { 10, 16, 16, 10, 10, 16, 16, 10, 10, 15 };
	int tileOffsetsY[] = { 0, -5, -3, 0, 0, -4, 3, 0, 0, -5 };
	int stepOffsetsY[] = { 0, -4, -2, 0, 0, -3, 2, 0 };
	int stepOffsetsX[] = { 0, 3, 0, 0, 0, -2, 0, 0 };
	int spriteRects[][] = { { 0x58, 0xbc, 33 }, { 0x14, 104, 6 },
			{ 0x58, 0x14, 17 }, { 156, 104, 10 } };
}
