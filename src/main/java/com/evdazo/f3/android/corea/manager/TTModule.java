package com.evdazo.f3.android.corea.manager;

/**
 * One module of the shell configuration: the class name of its entry screen.
 */
public class TTModule {
	private final String moduleEnter;

	public TTModule(String moduleEnter) {
		this.moduleEnter = moduleEnter;
	}

	public String getModuleEnter() {
		return moduleEnter;
	}
}
