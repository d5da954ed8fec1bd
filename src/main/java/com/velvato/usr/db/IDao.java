package com.velvato.usr.db;

import com.velvato.usr.data.ContactInfo;

import java.util.List;

/**数据库增删改查 接口**/
public interface IDao {
   
	/**查询所有联系人*/
	List<ContactInfo> findAllContactInfos();
    /**增加一条联系人信息*/
	void addContactInfo(ContactInfo person);
	/**删除一条联系人信息*/
	public void deleteContactInfo(ContactInfo person);
	/**查询所有添加型联系人*/
	List<ContactInfo> findAllAddContactInfos();
	/**查询所有接受型联系人*/
	List<ContactInfo> findAllAceptContactInfos();
	
}
