/*
 * Subclass of BasePara that adds nothing, so it carries only the inherited state.
 */
package evratix.um.net.newbean;

public class BaseInPara extends BasePara {

}
