/*
 * Stand-in for the maker's common library, which is not available here.
 * Something TransportSchedular runs: transport() is called every getTransportPeriod() seconds,
 * the period being read again before each wait.
 */
package kr.co.quavevex.wt.common.schedular.object;

public abstract class TransportObject {

	/** seconds */
	protected int transportPeriod = 0;
	/** folder the transport sends from */
	protected String srcPath;
	protected int transportErrorContinuousCount = 0;

	public abstract void transport();

	public int getTransportPeriod() {
		return transportPeriod;
	}

	public String getSrcPath() {
		return srcPath;
	}
}
