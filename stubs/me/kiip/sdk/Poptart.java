// Stand-in for me.kiip.sdk.Poptart of the Kiip rewards SDK (Kiip's reward service can't be
// reached here): the reward notice Kiip hands back for a saved moment; here it holds the name of
// that moment.
package me.kiip.sdk;

public class Poptart {
	final String momentId;

	Poptart(String momentId) {
		this.momentId = momentId;
	}
}
