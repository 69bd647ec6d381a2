/*
 * Holds the selected container index, which both subclasses read directly to choose default codec
 * indices. Each subclass supplies its own names list and premium rule.
 */
package roman10.media.converterv2.options.models;

import java.util.List;

public abstract class Container {
	protected int containerIdx;
	public abstract List<String> getContainerList(boolean showProMark);
	public abstract boolean requirePremium(int containerIdx);
	public abstract int getDefaultAudioCodec();
	public abstract int getDefaultVideoCodec(boolean reduceSize);
	public Container(int containerIdx) {
		this.containerIdx = containerIdx;
	}
	public int getContainerIdx() {
		return containerIdx;
	}
	public void setContainerIdx(int containerIdx) {
		this.containerIdx = containerIdx;
	}
}
