/*
 * Identifies each achievement; it is passed to the dialog shown after an unlock.
 */
package by.briretor.paperama.achievs;

public enum AchievementType {
	FLAWLESS_GAME,
	PERFECTNESS,
	PRENTICE,
	MASTER,
	EXPERT,
}
