/*
 * Renders and decodes a file-upload form field for the "orion" component family. Encoding writes a
 * hidden marker input and, in image mode, two thumbnail divs. It then writes an "input-append" div
 * that holds the superclass output, a select, a modify and a remove button, and the real file
 * input named client id plus "-inputfile". Decoding looks up the uploaded FileItem under that same
 * name in a MultipartRequestWrapper. It then either stores a FileDescriptor through the "value"
 * expression, or clears the value when no file name came in and the hidden marker is blank. The
 * name suffixes written while encoding must stay equal to the ones read while decoding, or uploads
 * and removals are lost.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.property;

import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.ShowFileAction;
import fr.quanenix.agriculture.orion.controller.form.FormController;
import fr.quanenix.agriculture.orion.file.FileDescriptor;
import fr.quanenix.agriculture.orion.http.util.MultipartRequestWrapper;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.file.InputFileComponent;

import java.io.IOException;
import java.util.Base64;

import javax.el.ValueExpression;
import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ResourceDependencies(
        {@ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-form.#{themeService.stylesheetExt}", target = "head"),
         @ResourceDependency(library = "js", name = "orion-form.#{themeService.scriptExt}", target = "body"),
         @ResourceDependency(library = "js", name = "orion-form_#{lang}.#{themeService.scriptExt}", target = "body"),
         @ResourceDependency(library = "js", name = "orion-inputfile.#{themeService.scriptExt}", target = "body")})
@FacesRenderer(componentFamily = "orion",
        rendererType = InputFileRenderer.RENDERER_TYPE)
public class InputFileRenderer extends OutputPropertyRenderer
{

    // Key that binds this renderer to components through the FacesRenderer annotation.
    public static final String RENDERER_TYPE = "orion.renderer.xhtml.InputFile";

    // Appended to the client id to name the hidden marker field; decode reads the posted parameter
    // under this same name, and a blank value there, with no file name sent, clears the field's
    // value.
    public static final String INPUT_HIDDEN_ID_SUFFIX = "-inputfile-hidden";

    /** Largest image previewed in the page, in bytes. */
    public static final long MAX_PREVIEW_SIZE = 1024 * 1024;

    // Used only to report a file whose preview content could not be read.
    private static final Logger LOGGER = LoggerFactory.getLogger(InputFileRenderer.class);

    // Attribute names written by this renderer; the attribute name is the lowercased constant
    // name, so SRC writes "src", and only TYPE carries a value ("file"), used as the type of the
    // real file input.
    public enum Attributes
    {

        TYPE("file"),
        NAME,
        SRC,
        ALT,
        FOR;

        private String value;

        private Attributes()
        {
            // Delegates with null, so getValue returns null for every constant except TYPE.
            this(null);
        }

        private Attributes(final String value)
        {

            this.value = value;
        }

        @Override
        public String toString()
        {

            // Lowercases the constant name, e.g. FOR gives "for", which is the attribute name
            // written to the page.
            return super.toString().toLowerCase();
        }

        public String getValue()
        {

            return value;
        }
    }

    // Element names; no constant passes a representation, so toString falls back to the lowercased
    // name, e.g. IMG gives "img".
    public enum Tag
    {

        INPUT,
        IMG;

        private String stringRepresentation;

        private Tag()
        {

            this(null);
        }

        private Tag(final String stringRepresentation)
        {

            this.stringRepresentation = stringRepresentation;
        }

        @Override
        public String toString()
        {

            if (stringRepresentation != null)
            {
                return stringRepresentation;
            }
            return super.toString().toLowerCase();
        }
    }

    // Overrides the superclass styling so the output element's class comes only from
    // getDefaultStyleClass, which adds the new/exists state class.
    @Override
    protected void encodeStyleAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component)
            throws IOException
    {

        writer.writeAttribute(Tags.Attributes.CLASS.toString(), getDefaultStyleClass(context, component), null);
    }

    @Override
    public void encodeOutputComponent(final FacesContext facesContext, final UIComponent component)
            throws IOException
    {

        final InputFileComponent inputFileComponent = (InputFileComponent) component;
        final Boolean imagePreview = inputFileComponent.getImagewithpreview();

        // True selects the thumbnail layout; false selects the plain layout, which has the same
        // buttons and inputs but no thumbnails.
        if (imagePreview)
        {
            encodeOutputComponentWithImagePreview(facesContext, component);
        }
        else
        {
            encodeOutputComponentWithTextPreview(facesContext, component);
        }
    }

    // Thumbnail layout: hidden marker, placeholder thumbnail, current-file thumbnail, then the
    // same input group and buttons as the text layout.
    public void encodeOutputComponentWithImagePreview(final FacesContext context, final UIComponent component)
            throws IOException
    {

        final InputFileComponent inputFileComponent = (InputFileComponent) component;
        final String defaultImage = inputFileComponent.getDefaultImage();
        final String imgStyleClass = inputFileComponent.getImgStyleClass();
        final String defaultImageAlt = inputFileComponent.getDefaultImageAlt();
        String title = inputFileComponent.getTitle();

        title = StringUtils.isBlank(title) ? inputFileComponent.getPlaceholder() : title;
        title = StringUtils.isBlank(title) ? defaultImageAlt : title;

        final ResponseWriter responseWriter = context.getResponseWriter();

        // The placeholder div carries "o-inputfile-new" and the current-file div
        // "o-inputfile-exists", the same pair of classes getDefaultStyleClass picks from for the
        // output element.
        encodeHiddenInputField(context, component);
        encodeEmptyImageFilePreview(context, component);
        encodeSelectedImageFilePreview(context, component);

        responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), "input-append", null);

        // The superclass output is nested inside the "input-append" div, before the button group.
        super.encodeOutputComponent(context, component);

        responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), "btn-group o-btn-file", null);

        // The select button carries the "new" class, the modify and remove buttons the "exists"
        // class; the real file input sits between modify and remove.
        encodeSelectButton(context, component);
        encodeModifyButton(context, component);
        encodeHiddenInputFile(context, component);
        encodeRemoveButton(context, component);

        // Closes the button group first, then the outer "input-append" div, matching the nesting
        // opened above.
        responseWriter.endElement(Tags.Xhtml.DIV.toString());
        responseWriter.endElement(Tags.Xhtml.DIV.toString());
    }


    // Writes the placeholder thumbnail showing the configured default image. Its title falls back
    // from title to placeholder to the default alt text, e.g. blank title and placeholder "Photo"
    // gives "Photo", and both blank gives the default alt.
    public void encodeEmptyImageFilePreview(final FacesContext facesContext, final UIComponent component)
            throws IOException
    {

        final InputFileComponent inputFileComponent = (InputFileComponent) component;
        final String defaultImage = inputFileComponent.getDefaultImage();
        final String imgStyleClass = inputFileComponent.getImgStyleClass();
        final String defaultImageAlt = inputFileComponent.getDefaultImageAlt();

        String title = inputFileComponent.getTitle();

        title = StringUtils.isBlank(title) ? inputFileComponent.getPlaceholder() : title;
        title = StringUtils.isBlank(title) ? defaultImageAlt : title;

        final ResponseWriter responseWriter = facesContext.getResponseWriter();

        responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
                new StringBuilder().append("o-inputfile-new o-inputfile-thumbnail ").append(imgStyleClass).toString(), null);
        // The role value "emptyfilepreview" tells this div apart from the "filepreview" div
        // written next.
        responseWriter.writeAttribute(Tags.Attributes.ROLE_ORION.toString(), "emptyfilepreview", null);

        responseWriter.startElement(Tag.IMG.toString(), component);
        responseWriter.writeAttribute(Attributes.SRC.toString(), defaultImage, null);
        responseWriter.writeAttribute(Attributes.ALT.toString(), defaultImageAlt, null);
        responseWriter.writeAttribute(Tags.Attributes.TITLE.toString(), title, null);
        responseWriter.endElement(Tag.IMG.toString());

        responseWriter.endElement(Tags.Xhtml.DIV.toString());


    }

    // The wrapping div is always written; whether it holds an img depends on encodeImagePreview.
    public void encodeSelectedImageFilePreview(final FacesContext facesContext, final UIComponent component)
            throws IOException
    {

        final InputFileComponent inputFileComponent = (InputFileComponent) component;
        final String imgStyleClass = inputFileComponent.getImgStyleClass();

        final ResponseWriter responseWriter = facesContext.getResponseWriter();

        responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
                new StringBuilder().append("o-inputfile-exists o-inputfile-thumbnail ").append(imgStyleClass).toString(), null);
        responseWriter.writeAttribute(Tags.Attributes.ROLE_ORION.toString(), "filepreview", null);
        encodeImagePreview(facesContext, inputFileComponent);
        responseWriter.endElement(Tags.Xhtml.DIV.toString());
    }

    /**
     * The image of the file (just sent, or stored), embedded in the page, if it is an image not too large.
     */
    protected void encodeImagePreview(final FacesContext facesContext, final InputFileComponent inputFileComponent)
            throws IOException
    {
        final Object value = inputFileComponent.getValue();
        // Null and any value that is not a FileDescriptor leave the preview div empty.
        if (!(value instanceof FileDescriptor))
        {
            return;
        }
        final FileDescriptor fileDescriptor = (FileDescriptor) value;
        // The MIME type comes from the file name through ShowFileAction.getFormat; the file
        // content is not inspected.
        final String mimeType = ShowFileAction.getFormat(fileDescriptor.getFileName()).getMimeContentType();
        // MAX_PREVIEW_SIZE is 1048576 bytes, so a 500 KB PNG is embedded while a 2 MB PNG or any
        // non-image type gets no img; the size checked is the one recorded on the descriptor.
        if (!mimeType.startsWith("image/") || fileDescriptor.getFileSize() > MAX_PREVIEW_SIZE)
        {
            return;
        }
        byte[] content;
        try
        {
            // With no current Context, a null session is passed to readContent.
            final Context context = Context.getCurrentContext();
            content = ShowFileAction.readContent(fileDescriptor, context == null ? null : context.getApplicationSession());
        }
        catch (Exception e)
        {
            // Any read failure only drops the preview, so the rest of the field still renders.
            LOGGER.warn("No preview for file {} : {}", fileDescriptor.getFilePath(), e.getMessage());
            return;
        }
        final ResponseWriter responseWriter = facesContext.getResponseWriter();
        responseWriter.startElement(Tag.IMG.toString(), inputFileComponent);
        // Base64 grows the content by 4/3, so an image at the 1048576-byte limit becomes 1398104
        // characters inside the src attribute.
        responseWriter.writeAttribute(Attributes.SRC.toString(),
                "data:" + mimeType + ";base64," + Base64.getEncoder().encodeToString(content), null);
        responseWriter.writeAttribute(Attributes.ALT.toString(), fileDescriptor.getFileName(), null);
        responseWriter.endElement(Tag.IMG.toString());
    }

    // Writes the marker field named and identified by client id plus INPUT_HIDDEN_ID_SUFFIX, with
    // no value attribute; decode reads its posted value to tell a removal from an untouched field.
    public void encodeHiddenInputField(final FacesContext facesContext, final UIComponent component)
            throws IOException
    {

        final ResponseWriter responseWriter = facesContext.getResponseWriter();
        responseWriter.startElement(Tag.INPUT.toString(), component);

        final String id = component.getClientId();

        responseWriter.writeAttribute(Attributes.NAME.toString(), new StringBuilder().append(id).append(INPUT_HIDDEN_ID_SUFFIX).toString(), null);
        responseWriter.writeAttribute(Tags.Attributes.ID.toString(), new StringBuilder().append(id).append(INPUT_HIDDEN_ID_SUFFIX).toString(), null);
        responseWriter.writeAttribute(Attributes.TYPE.toString(), "hidden", null);
        responseWriter.endElement(Tag.INPUT.toString());

    }

    // Writes a label and the real file input; the input's name, client id plus "-inputfile", is
    // the key decode passes to getFileItem, so both must change together.
    public void encodeHiddenInputFile(final FacesContext facesContext, final UIComponent component)
            throws IOException
    {

        final InputFileComponent inputFileComponent = (InputFileComponent) component;

        final ResponseWriter responseWriter = facesContext.getResponseWriter();

        final String id = inputFileComponent.getClientId();

        responseWriter.startElement(Tags.Xhtml.LABEL.toString(), component);
        // The label's for points at the file input's id, so the placeholder text labels that
        // input.
        responseWriter.writeAttribute(Attributes.FOR.toString(), new StringBuilder().append(id).append("-inputfile").toString(), null);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), "o-invisible", null);
        responseWriter.writeText(inputFileComponent.getPlaceholder(), null);
        responseWriter.endElement(Tags.Xhtml.LABEL.toString());

        responseWriter.startElement(Tag.INPUT.toString(), component);

        responseWriter.writeAttribute(Attributes.NAME.toString(), new StringBuilder().append(id).append("-inputfile").toString(), null);
        responseWriter.writeAttribute(Tags.Attributes.ID.toString(), new StringBuilder().append(id).append("-inputfile").toString(), null);
        responseWriter.writeAttribute(Attributes.TYPE.toString(), Attributes.TYPE.getValue(), null);
        responseWriter.writeAttribute(Tags.Attributes.TITLE.toString(), inputFileComponent.getPlaceholder(), null);

        responseWriter.endElement(Tag.INPUT.toString());

    }

    // Remove button, marked with role "removefile" and the "exists" class; when the component is
    // disabled it gets disabled="disabled".
    public void encodeRemoveButton(final FacesContext facesContext, final UIComponent component)
            throws IOException
    {

        final InputFileComponent inputFileComponent = (InputFileComponent) component;
        final ResponseWriter responseWriter = facesContext.getResponseWriter();

        responseWriter.startElement(Tags.Xhtml.BUTTON.toString(), component);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), "btn o-inputfile-exists icon-undo", null);
        responseWriter.writeAttribute(Tags.Attributes.ROLE_ORION.toString(), "removefile", null);
        responseWriter.writeAttribute(Tags.Attributes.TITLE.toString(), inputFileComponent.getRemoveFileButtonLabel(), null);
        final boolean disabled = inputFileComponent.isDisabled();
        if (disabled)
        {
            responseWriter.writeAttribute(Tags.Attributes.DISABLED.toString(), Tags.Attributes.DISABLED.toString(), null);
        }
        responseWriter.endElement(Tags.Xhtml.BUTTON.toString());

    }

    // Select button, shown for the "new" state, with role "selectfile".
    public void encodeSelectButton(final FacesContext facesContext, final UIComponent component)
            throws IOException
    {

        final InputFileComponent inputFileComponent = (InputFileComponent) component;
        final ResponseWriter responseWriter = facesContext.getResponseWriter();

        responseWriter.startElement(Tags.Xhtml.BUTTON.toString(), component);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), "btn o-inputfile-new icon-file-alt", null);
        responseWriter.writeAttribute(Tags.Attributes.ROLE_ORION.toString(), "selectfile", null);
        responseWriter.writeAttribute(Tags.Attributes.TITLE.toString(), inputFileComponent.getSelectFileButtonLabel(), null);
        final boolean disabled = inputFileComponent.isDisabled();
        if (disabled)
        {
            responseWriter.writeAttribute(Tags.Attributes.DISABLED.toString(), Tags.Attributes.DISABLED.toString(), null);
        }
        responseWriter.endElement(Tags.Xhtml.BUTTON.toString());

    }

    // Modify button: same role "selectfile" as the select button, but with the "exists" class and
    // the modify label.
    public void encodeModifyButton(final FacesContext facesContext, final UIComponent component)
            throws IOException
    {

        final InputFileComponent inputFileComponent = (InputFileComponent) component;
        final ResponseWriter responseWriter = facesContext.getResponseWriter();

        responseWriter.startElement(Tags.Xhtml.BUTTON.toString(), component);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), "btn o-inputfile-exists icon-file", null);
        responseWriter.writeAttribute(Tags.Attributes.ROLE_ORION.toString(), "selectfile", null);
        responseWriter.writeAttribute(Tags.Attributes.TITLE.toString(), inputFileComponent.getModifyFileButtonLabel(), null);
        final boolean disabled = inputFileComponent.isDisabled();
        if (disabled)
        {
            responseWriter.writeAttribute(Tags.Attributes.DISABLED.toString(), Tags.Attributes.DISABLED.toString(), null);
        }
        responseWriter.endElement(Tags.Xhtml.BUTTON.toString());

    }

    public void encodeFileIcon(final FacesContext facesContext, final UIComponent component)
            throws IOException
    {

        final ResponseWriter responseWriter = facesContext.getResponseWriter();

        responseWriter.startElement(Tags.Xhtml.SPAN.toString(), component);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), "add-on", null);

        responseWriter.startElement(Tags.Xhtml.I.toString(), component);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), "icon-file", null);
        responseWriter.endElement(Tags.Xhtml.I.toString());

        responseWriter.endElement(Tags.Xhtml.SPAN.toString());

    }

    // Plain layout: identical to the thumbnail layout minus the two thumbnail divs.
    public void encodeOutputComponentWithTextPreview(final FacesContext facesContext, final UIComponent component)
            throws IOException
    {

        final ResponseWriter responseWriter = facesContext.getResponseWriter();

        encodeHiddenInputField(facesContext, component);

        responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), "input-append", null);

        super.encodeOutputComponent(facesContext, component);

        responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), "btn-group o-btn-file", null);

        encodeSelectButton(facesContext, component);
        encodeModifyButton(facesContext, component);
        encodeHiddenInputFile(facesContext, component);
        encodeRemoveButton(facesContext, component);

        responseWriter.endElement(Tags.Xhtml.DIV.toString());
        responseWriter.endElement(Tags.Xhtml.DIV.toString());
    }

    @Override
    protected void encodeSpecialAttributes(final FacesContext context, final ResponseWriter writer,
            final UIComponent component)
            throws IOException
    {

        // The superclass attributes are written first, then the role "inputfile" and the type
        // "image" or "file", chosen by the image-preview flag.
        super.encodeSpecialAttributes(context, writer, component);
        writer.writeAttribute("data-o-role", "inputfile", null);

        final InputFileComponent inputFileComponent = (InputFileComponent) component;
        final Boolean imagePreview = inputFileComponent.getImagewithpreview();
        final String filetype = imagePreview ? "image" : "file";

        writer.writeAttribute("data-o-inputfile-type", filetype, null);
    }

    /**
     * Retrieves the MultipartRequestWrapper, either the request itself or the request it wraps.
     */
    private MultipartRequestWrapper getMultipartRequestWrapper(final FacesContext facesContext)
    {

        ServletRequest request = (ServletRequest) facesContext.getExternalContext().getRequest();
        if (request instanceof MultipartRequestWrapper)
        {
            return (MultipartRequestWrapper) request;
        }
        else if (request instanceof HttpServletRequestWrapper)
        {
            request = ((HttpServletRequestWrapper) request).getRequest();
            if (!(request instanceof MultipartRequestWrapper))
            {
                return null;
            }
            final MultipartRequestWrapper multipartRequest = (MultipartRequestWrapper) request;
            return multipartRequest;
        }

        return null;
    }

    // Builds the output element's class from the component style class, a state class and the
    // input size. The state class is "o-inputfile-new" when the value expression evaluates to
    // null, "o-inputfile-exists" when it does not, and empty when there is no expression. The
    // input size is appended unless the string already contains it. For example, "wide", a null
    // value and size "span4" give "wide o-inputfile-new span4", while a blank style and no
    // expression give " span4".
    protected String getDefaultStyleClass(final FacesContext context, final UIComponent component)
    {

        final InputFileComponent inputFileComponent = (InputFileComponent) component;
        final ValueExpression valueValueExpression = inputFileComponent.getValueExpression("value");

        String styleClass = inputFileComponent.getStyleClass();
        String defaultStyleClass = "";

        // if value is null (new) or is not null (selected)
        if (valueValueExpression != null)
        {
            defaultStyleClass = (valueValueExpression.getValue(context.getELContext()) == null) ? "o-inputfile-new" : "o-inputfile-exists";
        }

        styleClass = StringUtils.isNotBlank(styleClass) ? new StringBuilder().append(styleClass).append(" ").append(defaultStyleClass).toString() : defaultStyleClass;
        styleClass = StringUtils.contains(styleClass, inputFileComponent.getInputSize()) ? styleClass : new StringBuilder().append(styleClass).append(" ")
                .append(inputFileComponent.getInputSize()).toString();

        return styleClass;

    }

    @Override
    public void decode(final FacesContext facesContext, final UIComponent component)
    {

        // Only servlet requests are handled, and a non-multipart request or a missing file item
        // returns without touching the value.
        if (facesContext.getExternalContext().getRequest() instanceof ServletRequest)
        {
            final MultipartRequestWrapper multipartRequest = getMultipartRequestWrapper(facesContext);

            if (multipartRequest == null)
            {
                return;
            }

            final InputFileComponent inputFileComponent = (InputFileComponent) component;
            final FileItem fileItem = multipartRequest.getFileItem(new StringBuilder().append(inputFileComponent.getClientId(facesContext)).append("-inputfile").toString());

            if (fileItem == null)
            {
                return;
            }

            final ValueExpression valueValueExpression = inputFileComponent.getValueExpression("value");

            // The client-side path is stripped so only the base name is stored.
            final String fileName = getInputFileName(fileItem);

            if (valueValueExpression != null)
            {
                // With a file name, an existing descriptor is reused so its other fields are kept;
                // otherwise a new one is built. In both cases the item, name and size are set and
                // the descriptor is written back through the expression.
                if (StringUtils.isNotBlank(fileName))
                {
                    FileDescriptor fileDescriptor = (FileDescriptor) valueValueExpression.getValue(facesContext.getELContext());

                    if (fileDescriptor == null)
                    {
                        fileDescriptor = new FileDescriptor(fileName, fileItem);
                    }

                    fileDescriptor.setFileItem(fileItem);
                    fileDescriptor.setFileName(fileName);
                    fileDescriptor.setFileSize(fileItem.getSize());
                    valueValueExpression.setValue(facesContext.getELContext(), fileDescriptor);
                }
                // no file name == remove file
                else
                {
                    // if value is blank check if the hidden field is blank ( remove button has been click ) if not nothing
                    final String hiddenValue = multipartRequest.getParameter(new StringBuilder().append(inputFileComponent.getClientId(facesContext)).append(INPUT_HIDDEN_ID_SUFFIX).toString());

                    if (StringUtils.isBlank(hiddenValue))
                    {
                        // the removed file is deleted when the form is saved
                        final Object removed = valueValueExpression.getValue(facesContext.getELContext());
                        // Without a FormController the value is still cleared below, but nothing
                        // is queued for deletion.
                        final Controller controller = inputFileComponent.getControllerInstance();
                        if (removed != null && controller instanceof FormController)
                        {
                            ((FormController) controller).addRemovedObject(removed);
                        }
                        // After clearing, the next render evaluates the value as null, so
                        // getDefaultStyleClass picks "o-inputfile-new".
                        valueValueExpression.setValue(facesContext.getELContext(), null);
                    }
                }
            }
        }
    }

    // Keeps the part after the last separator, checking backslash first. For example,
    // "C:\docs\a.png" gives "a.png", "/tmp/b.txt" gives "b.txt", and "a\b/c" gives "b/c". Because
    // the test is "> 0", a separator at index 0 is kept, so "/b.txt" is returned unchanged.
    public String getInputFileName(final FileItem fileItem)
    {

        final String windowSeparatorChar = "\\";
        final String unixSeparatorChar = "/";

        String fileName = fileItem.getName();

        if (fileName.lastIndexOf(windowSeparatorChar) > 0)
        {
            fileName = fileName.substring(fileName.lastIndexOf(windowSeparatorChar) + 1);
        }
        else if (fileName.lastIndexOf(unixSeparatorChar) > 0)
        {
            fileName = fileName.substring(fileName.lastIndexOf(unixSeparatorChar) + 1);
        }

        return fileName;
    }

}
