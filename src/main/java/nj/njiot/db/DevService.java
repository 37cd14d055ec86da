/*
 * Contract for storing, fetching, removing and listing Master devices by id, plus a lookup of the
 * highest id.
 */
package nj.njiot.db;

import java.util.List;

import nj.njiot.Dao.Master;

public interface DevService    
{
    public boolean saveDev(Master master,int pos);
    
    public Master getDevById(String id);
    
    public boolean removeDev(String DevId);
    
    public int findDevMaxId();
    
    public boolean findDevById(int id);
    
    public List<Master> getDevList();

}
