/**
 * Scores a candidate for owner from per-target tallies weighted by the owner's kind; WEIGHTS is
 * indexed by getKind(), so there must be no more than 12 kinds.
 */
public final class MoveScorer {

	private static int WEIGHTS[][] = { 
	{ 100, 100, 100, 100, 100, 1, 1, 2 }, 
	{ 100, 100, 100, 100, 100, 2, 2, 2 }, 
	{ 100, 100, 100, 100, 100, 2, 3, 2 }, 
	{ 100, 100, 100, 100, 100, 2, 2, 1 }, 
	{ 100, 100, 100, 100, 100, 2, 1, 1 }, 
	{ 100, 100, 100, 100, 100, 3, 3, 1 }, 
	{ 100, 100, 100, 100, 100, 2, 1, 0 }, 
	{ 100, 100, 100, 100, 100, 3, 2, 0 }, 
	{ 100, 100, 100, 100, 100, 3, 3, 0 }, 
	{ 100, 100, 100, 100, 100, 1, 2, 3 }, 
	{ 100, 100, 100, 100, 100, 1, 1, 3 }, 
	{ 100, 100, 100, 100, 100, 2, 3, 3 } 
	};

	private final Character owner;
	private final int[] tallyA;
	private final int[] tallyB;
	private final int[] tallyC;
	private final int[] tallyD;
	private final int level;
	private final int rank;
	private final int slot;

	public MoveScorer(Character owner, int level, int rank, int slot) {
		this.owner = owner;
		this.level = level;
		this.rank = rank;
		this.slot = slot;
		final int count = Game.getDisplay().getCount();
		tallyA = new int[count];
		tallyB = new int[count];
		tallyC = new int[count];
		tallyD = new int[count];
		for (int i = 0; i < tallyA.length; ++i) {
			tallyA[i] = tallyB[i] = tallyC[i] = tallyD[i] = 0;
		}
		if (slot != -1) {
			// A real slot starts the owner's own exclusion tally at -1.
			tallyD[owner.getIndex()] -= 1;
		}
	}

	public final void addTally(Stats stats, int weightIndex) {
		if (stats == null) {
			return;
		}
		final int count = Game.getDisplay().getCount();
		// Sums marker amounts per owner index; only weightIndex 0 adds them, into tallyD.
		final int[] markers = new int[Game.getDisplay().getCount()];
		for (int j = 0; j < stats.markers.length; ++j) {
			final Marker m = stats.markers[j];
			markers[m.getOwner().getIndex()] = markers[m.getOwner().getIndex()] + m.getAmount();
		}
		for (int i = 0; i < count; ++i) {
			if (weightIndex == 0) {
				tallyA[i] += stats.values[i];
				tallyD[i] += markers[i];
			} else if (weightIndex == 1) {
				tallyB[i] += stats.values[i];
			} else {
				tallyC[i] += stats.values[i];
			}
		}
	}

	public final int score() {
		return scoreFor(owner.getIndex(), false);
	}

	public final int scoreFor(int targetIndex, boolean core) {
		final Display d = Game.getDisplay();
		final int p = WEIGHTS[owner.getKind()][5];
		int w_damage = 100 * WEIGHTS[owner.getKind()][0];
		int w_defense = 50 * WEIGHTS[owner.getKind()][1];
		final int w_color = d.getMax() - d.getCurrent();
		final int w_aggro = w_color / d.getCount();
		int w_strategy = 50;
		// When the remaining amount is below a third of the maximum, strategy gains up to about
		// 16, e.g. 10% remaining gives 50 + 233*50/1000 = 61.
		if (w_color < d.getMax() / 3) {
			w_strategy += (333 - w_color * 1000 / d.getMax()) * 50 / 1000;
		}
		int w_support = w_strategy * WEIGHTS[owner.getKind()][2];
		// Column 5 set to 1 or 3 shifts weight between damage and defense/support by a sixth in
		// each direction.
		switch (p) {
		case 1: {
			w_damage = w_damage * 7 / 6;
			w_defense = w_defense * 5 / 6;
			w_support = w_support * 5 / 6;
			break;
		}
		case 3: {
			w_damage = w_damage * 5 / 6;
			w_defense = w_defense * 7 / 6;
			w_support = w_support * 7 / 6;
			break;
		}
		}
		if (WEIGHTS[owner.getKind()][7] == 3) {
			w_support = w_support * 11 / 10;
		}
		int tierFactor = 1;
		final int tier = d.getCharacter(targetIndex).getTier();
		switch (tier) {
		case 0: {
			tierFactor = 5;
			break;
		}
		case 1: {
			tierFactor = 3;
			break;
		}
		case 2: {
			tierFactor = 2;
			break;
		}
		}
		// A target whose tier is not below the per-count share gets no exclusion weight.
		if (w_aggro <= tier) {
			tierFactor = 0;
		}
		final int w_exclusion = tierFactor * 20 * WEIGHTS[owner.getKind()][3];
		final int core_bonus = core ? WEIGHTS[owner.getKind()][4] : 100;
		// Outside core mode the sum is scaled by 100; in core mode column 4, itself 100 in every
		// row, takes its place.
		return core_bonus * (tallyA[targetIndex] * w_damage + tallyB[targetIndex] * w_defense + tallyC[targetIndex] * w_support + tallyD[targetIndex] * w_exclusion);
	}

	public final int getLevel() {
		return level;
	}

	public final int getRank() {
		return rank;
	}

	public final int getSlot() {
		return slot;
	}

	public static int baseScore(Character c) {
		return WEIGHTS[c.getKind()][6];
	}
}
