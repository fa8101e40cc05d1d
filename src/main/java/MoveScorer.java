/**
 * Scores a candidate for one owning character by tallying per-index values from Stats objects into
 * four arrays sized by the display count, then weighting them with the owner's WEIGHTS row and how
 * much of the display's maximum remains. addTally must run before scoreFor, since every array
 * starts at zero apart from the owner's own follower entry, which starts at -1 when a slot is
 * given. The rotation, placeIndex and slot values are stored and returned unchanged for the
 * caller. baseScore reads one weight for any character without building a scorer.
 */
public final class MoveScorer {

	/**
	 * Rows are chosen by owner kind; columns 0 to 4 scale tallies as percentages, column 5 sets
	 * balance, column 6 is returned by baseScore and a 3 in column 7 raises followed weight.
	 */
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
	/**
	 * Per-index tallies filled by addTally; the second index of each pair in scoreFor picks which
	 * index is scored.
	 */
	private final int[] completed;
	private final int[] open;
	private final int[] followed;
	private final int[] followers;
	private final int rotation;
	private final int placeIndex;
	private final int slot;

	public MoveScorer(Character owner, int rotation, int placeIndex, int slot) {
		this.owner = owner;
		this.rotation = rotation;
		this.placeIndex = placeIndex;
		this.slot = slot;
		final int count = Game.getDisplay().getCount();
		completed = new int[count];
		open = new int[count];
		followed = new int[count];
		followers = new int[count];
		for (int i = 0; i < completed.length; ++i) {
			completed[i] = open[i] = followed[i] = followers[i] = 0;
		}
		if (slot != -1) {
			// A real slot starts the owner's own follower tally at -1.
			followers[owner.getIndex()] -= 1;
		}
	}

	/**
	 * weightIndex 0 adds values to completed along with marker totals into followers, 1 adds to
	 * open, and any other value adds to followed; null stats add nothing.
	 */
	public final void addTally(Stats stats, int weightIndex) {
		if (stats == null) {
			return;
		}
		final int count = Game.getDisplay().getCount();
		// Sums marker amounts per owner index; only weightIndex 0 adds them, into followers.
		final int[] markers = new int[Game.getDisplay().getCount()];
		for (int j = 0; j < stats.markers.length; ++j) {
			final Marker m = stats.markers[j];
			markers[m.getOwner().getIndex()] = markers[m.getOwner().getIndex()] + m.getAmount();
		}
		for (int i = 0; i < count; ++i) {
			if (weightIndex == 0) {
				completed[i] += stats.values[i];
				followers[i] += markers[i];
			} else if (weightIndex == 1) {
				open[i] += stats.values[i];
			} else {
				followed[i] += stats.values[i];
			}
		}
	}

	public final int score() {
		return scoreFor(owner.getIndex(), false);
	}

	public final int scoreFor(int targetIndex, boolean core) {
		final Display d = Game.getDisplay();
		// Balance 1 gives a 10000 completed weight 11666 and a 5000 open weight 4166, while
		// balance 3 moves weight the other way.
		final int balance = WEIGHTS[owner.getKind()][5];
		int completedWeight = 100 * WEIGHTS[owner.getKind()][0];
		int openWeight = 50 * WEIGHTS[owner.getKind()][1];
		final int cardsLeft = d.getMax() - d.getCurrent();
		// Integer division, e.g. 12 remaining with count 4 gives 3 turns left.
		final int turnsLeft = cardsLeft / d.getCount();
		int followedBase = 50;
		// When the remaining amount is below a third of the maximum, the base gains up to about
		// 16, e.g. 10% remaining gives 50 + 233*50/1000 = 61.
		if (cardsLeft < d.getMax() / 3) {
			followedBase += (333 - cardsLeft * 1000 / d.getMax()) * 50 / 1000;
		}
		int followedWeight = followedBase * WEIGHTS[owner.getKind()][2];
		// Column 5 set to 1 or 3 shifts weight between completed and open/followed features by a
		// sixth in each direction.
		switch (balance) {
		case 1: {
			completedWeight = completedWeight * 7 / 6;
			openWeight = openWeight * 5 / 6;
			followedWeight = followedWeight * 5 / 6;
			break;
		}
		case 3: {
			completedWeight = completedWeight * 5 / 6;
			openWeight = openWeight * 7 / 6;
			followedWeight = followedWeight * 7 / 6;
			break;
		}
		}
		if (WEIGHTS[owner.getKind()][7] == 3) {
			followedWeight = followedWeight * 11 / 10;
		}
		// Tiers 0, 1 and 2 map to 5, 3 and 2, and any other tier keeps 1.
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
		// A target whose tier is not below the turns left gets no follower weight.
		if (turnsLeft <= tier) {
			tierFactor = 0;
		}
		final int followerWeight = tierFactor * 20 * WEIGHTS[owner.getKind()][3];
		// With core set, column 4 replaces the fixed multiplier of 100.
		final int coreBonus = core ? WEIGHTS[owner.getKind()][4] : 100;
		// The result is the weighted sum of the target's four tallies times that multiplier; a
		// negative follower tally lowers it.
		return coreBonus * (completed[targetIndex] * completedWeight + open[targetIndex] * openWeight + followed[targetIndex] * followedWeight + followers[targetIndex] * followerWeight);
	}

	public final int getRotation() {
		return rotation;
	}

	public final int getPlaceIndex() {
		return placeIndex;
	}

	public final int getSlot() {
		return slot;
	}

	public static int baseScore(Character c) {
		return WEIGHTS[c.getKind()][6];
	}
}
