/*
 * File input component that stores its button labels and image options in the state helper. It
 * renders through a plain HtmlInputText and installs a FileDescriptorConverter on itself during
 * applyToComponent. The image style class setter merges into the stored value instead of replacing
 * it.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.file;

import fr.quanenix.agriculture.orion.view.faces.converter.FileDescriptorConverter;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.AbstractInputComponent;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.html.HtmlInputText;

import org.apache.commons.lang3.StringUtils;

@FacesComponent("orion.component.InputFile")
public class InputFileComponent extends AbstractInputComponent
{

	public static final String OUTPUT_COMPONENT_ID_SUFFIX = "-inputfile";

	/**
	 * State helper keys for the accessors below; each getter returns null when neither a value nor
	 * a value expression is set for its key.
	 */
	protected static enum PropertyKeys
	{
		selectFileButtonLabel, removeFileButtonLabel, modifyFileButtonLabel, imagewithpreview, imgStyleClass, defaultImageAlt, defaultImage;

	}

	public String getSelectFileButtonLabel()
	{
		return (String) getStateHelper().eval(PropertyKeys.selectFileButtonLabel);
	}

	public void setSelectFileButtonLabel(String selectFileButtonLabel)
	{
		getStateHelper().put(PropertyKeys.selectFileButtonLabel, selectFileButtonLabel);
	}

	public String getRemoveFileButtonLabel()
	{
		return (String) getStateHelper().eval(PropertyKeys.removeFileButtonLabel);
	}

	public void setRemoveFileButtonLabel(String removeFileButtonLabel)
	{
		getStateHelper().put(PropertyKeys.removeFileButtonLabel, removeFileButtonLabel);
	}

	public String getModifyFileButtonLabel()
	{
		return (String) getStateHelper().eval(PropertyKeys.modifyFileButtonLabel);
	}

	public void setModifyFileButtonLabel(String modifyFileButtonLabel)
	{
		getStateHelper().put(PropertyKeys.modifyFileButtonLabel, modifyFileButtonLabel);
	}

	/**
	 * Returns a Boolean, so an unset option gives null rather than false.
	 */
	public Boolean getImagewithpreview()
	{
		return (Boolean) getStateHelper().eval(PropertyKeys.imagewithpreview);
	}

	public void setImagewithpreview(Boolean imagewithpreview)
	{
		getStateHelper().put(PropertyKeys.imagewithpreview, imagewithpreview);
	}

	public void setImgStyleClass(String imgStyleClass)
	{
		String currentImgStyleClass = (String) getStateHelper().eval(PropertyKeys.imgStyleClass);

		// Null, empty or whitespace-only input becomes the empty string.
		String newImgStyleClass = StringUtils.isNotBlank(imgStyleClass) ? imgStyleClass : "";

		if (currentImgStyleClass != null)
		{
			// Merges into the current value: "" or a value already contained leaves it unchanged,
			// and anything else is appended after a space. For example, current "thumb" with
			// "round" gives "thumb round", and repeating "round" changes nothing. Because the test
			// is a plain substring match, "umb" also counts as present.
			newImgStyleClass = StringUtils.contains(currentImgStyleClass, newImgStyleClass) ? currentImgStyleClass
					: currentImgStyleClass + " " + imgStyleClass;
		}

		getStateHelper().put(PropertyKeys.imgStyleClass, newImgStyleClass);
	}

	public String getImgStyleClass()
	{
		return (String) getStateHelper().eval(PropertyKeys.imgStyleClass);
	}

	public void setDefaultImage(String defaultImage)
	{
		getStateHelper().put(PropertyKeys.defaultImage, defaultImage);
	}

	public String getDefaultImage()
	{
		return (String) getStateHelper().eval(PropertyKeys.defaultImage);
	}

	public void setDefaultImageAlt(String defaultImageAlt)
	{
		getStateHelper().put(PropertyKeys.defaultImageAlt, defaultImageAlt);
	}

	public String getDefaultImageAlt()
	{
		return (String) getStateHelper().eval(PropertyKeys.defaultImageAlt);
	}

	@Override
	protected UIOutput createWrappedValueComponent()
	{
		final UIOutput htmlInputText = new HtmlInputText();
		return htmlInputText;
	}

	@Override
	protected void applyToComponent()
	{
		// Runs after the inherited setup; setConverter replaces any converter this component
		// already had with a FileDescriptorConverter.
		super.applyToComponent();
		setConverter(new FileDescriptorConverter());
	}

	@Override
	protected void applyCommonsToOutputComponent(UIOutput uiOutput)
	{

		super.applyCommonsToOutputComponent(uiOutput);

	}
}
