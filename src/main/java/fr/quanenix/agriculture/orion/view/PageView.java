/*
 * Holds a page's label, short label, controller name, page path and an injected label provider,
 * while its modified, update, initialize and clean hooks do nothing, so a page never reports
 * itself modified.
 */
package fr.quanenix.agriculture.orion.view;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.View;

/**
 * A simple page view.
 * 
 */
public class PageView implements View {

	/** The label of this page. */
	private String label;

	/** A short label of this page. */
	private String shortLabel;

	/** The label provider for this page. */
	@Inject
	private LabelProvider labelProvider;

	/** The controller name associated to this page. */
	private String controllerName;

	/**
	 * Stays null until setPagePath is called; nothing else in this class reads it.
	 */
	private String pagePath = null;

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	@Transactional
	public boolean isModified() {
		// Always false, because setModified ignores its argument, so a page never reports pending
		// changes.
		return false;
	}

	@Override
	public void setModified(boolean modified) {
	}

	@Override
	@Transactional
	public void update() {
	}

	@Override
	@Transactional
	public void initialize() {
	}

	@Override
	public String getShortLabel() {
		return shortLabel;
	}

	@Override
	public void setShortLabel(String shortLabel) {
		this.shortLabel = shortLabel;
	}

	/**
	 * Filled by injection, and the setter lets callers replace it; this class only stores it and
	 * never asks it for labels, since getLabel returns the stored field.
	 */
	public LabelProvider getLabelProvider() {
		return labelProvider;
	}

	public void setLabelProvider(LabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}
	
	@Override
	@Transactional
	public void clean() {
	}

	@Override
	public String getControllerName() {
		return controllerName;
	}

	@Override
	public void setControllerName(String controllerName) {
		this.controllerName = controllerName;
	}

	public String getPagePath() {
		return pagePath;
	}

	public void setPagePath(String pagePath) {
		this.pagePath = pagePath;
	}
}
