/*
 * Implementers report whether their chosen setting is a pro-only choice.
 */
package roman10.media.converterv2.commands.models;

public interface PremiumCheck {
    boolean useProFeature();
}
