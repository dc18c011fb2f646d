/*
 * A named list type that holds EvtPara items, with no added behaviour.
 */
package evratix.um.net.srv;

import java.util.ArrayList;

import evratix.um.net.newbean.EvtPara;

public class EvtParaList extends ArrayList<EvtPara>
{

}
