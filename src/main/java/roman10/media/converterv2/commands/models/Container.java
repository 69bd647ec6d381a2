/*
 * An output container exposes its extension, with or without dot, and index.
 */
package roman10.media.converterv2.commands.models;

public interface Container extends PremiumCheck{
    String getFileExt();
    String getFileExtWithoutDot();
    int getContainerIdx();
}
