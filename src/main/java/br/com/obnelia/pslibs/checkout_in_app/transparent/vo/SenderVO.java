/*
 * Describes the payer: name, email, phone and a list of identity documents.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

import java.util.ArrayList;
import java.util.List;

public class SenderVO {
	private List<DocumentVO> documentList = new ArrayList<DocumentVO>();
	private String name;
	private String email;
	private PhoneVO phone;

	/**
	 * Email comes before name in the parameter order. Type and number become the first and only
	 * DocumentVO in the list.
	 */
	public SenderVO(String email, String name, PhoneVO phone, String type, String number) {

		this.name = name;
		this.email = email;
		this.phone = phone;
		documentList.add(new DocumentVO(type, number));
	}

	public SenderVO setEmail(String email) {
		this.email = email;
		return this;
	}

	public SenderVO setName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * Replaces the whole list, including the document the constructor added.
	 */
	public SenderVO setDocumentList(List<DocumentVO> documentList) {
		this.documentList = documentList;
		return this;
	}

	public SenderVO setPhone(PhoneVO phone) {
		this.phone = phone;
		return this;
	}

	public String getEmail() {
		return this.email;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Returns the live list, so documents added by the caller become part of this sender.
	 */
	public List<DocumentVO> getDocumentList() {
		return documentList;
	}

	public PhoneVO getPhone() {
		return phone;
	}

}
