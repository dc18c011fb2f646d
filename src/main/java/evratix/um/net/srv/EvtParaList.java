package evratix.um.net.srv;

import java.util.ArrayList;

public class EvtParaList extends ArrayList<EvtPara>
{

}
