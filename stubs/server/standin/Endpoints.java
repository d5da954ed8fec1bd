/*
 * Part of the stand-in backend (see StandInServer): registers each area's endpoints.
 */
package standin;

final class Endpoints {

	private Endpoints() {
	}

	static void registerAll() {
		Accounts.register();
		WebLogin.register();
		ObjectStore.register();
		ChatService.register();
		Support.register();
		Groups.register();
		GroupChat.register();
		Questions.register();
		Contacts.register();
		Experts.register();
		Reviews.register();
		Profiles.register();
		Trades.register();
		Packages.register();
		Wallet.register();
		Documents.register();
		Coupons.register();
		Circle.register();
		Certificates.register();
		Cards365.register();
		Tenders.register();
	}
}
