package com.appspot.locmnglite;

/**
 * App-wide switches fixed at build time; none of them can change while the app runs.
 */
final class LocMngFlags {

	// --- the shared settings

	/**
	 * use network provider
	 */
	static final Boolean useNetwork = 
		true;

	/**
	 * always request location to sendTo
	 */
	static final Boolean forceSendTo = 
		false;
	
	/**
	 * use information menu
	 */
	static final Boolean showInformation = 
	    false;
	
	/**
	 * use GPS provider
	 */
	static final Boolean useGps = 
		true;
	
	/**
	 * seed sample data boolean
	 */
	static final Boolean seedSampleData = 
		false;
	
	/**
	 * send location information by legacy mode
	 */
	static final Boolean legacyMode = 
	    false;

	/**
	 * keep tracking when the map is moved
	 */
	static final Boolean keepTrackingOnMove = 
		false;

	/**
	 * use messaging
	 */
	static final Boolean messagingEnabled = 
		true;

	/**
	 * add a test account to the account list
	 */
	static final Boolean testAccountEnabled = 
		false;

	/**
	 * use extension packages
	 */
	static final Boolean extensionEnabled = 
		true;

	/**
	 * use sending information to the server
	 */
	static final Boolean serverInfoEnabled = 
		false;

}
