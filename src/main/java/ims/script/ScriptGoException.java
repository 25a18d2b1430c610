package ims.script;

import ims.objects.WebItem;

/**
 * Исключение которое иммитирует переход куда-то
 */
public class ScriptGoException extends Exception {

	/**
	 * Объект который иммитирует вопрос
	 */
	private WebItem item = null;
	
	/**
	 * id вопроса для перехода
	 */
	private String goQuestId;
	
	/**
	 * Конструктор
	 * 
	 * @param item
	 * @param goQuestId
	 */
	public ScriptGoException(WebItem item,String goQuestId) {
		// The message is the item's launch value; with a null item, as in a random jump, the
		// message stays null.
		super(item == null ? null : item.getItem().launch);
		setItem(item);
		// The target id may be null.
		this.goQuestId = goQuestId;
	}
	
	/**
	 * @return объект который имитирует вопрос
	 */
	public WebItem getItem() {
		return item;
	}
	
	/**
	 * устанавливает объект который будет иммитировать вопрос на который мы перешли
	 * 
	 * @param item объект который будет иммитировать вопрос
	 */
	public void setItem(WebItem item) {
		this.item = item;
	}
	
	/**
	 * @return id вопроса для перехода
	 */
	public String getGoQuestId() {
		return goQuestId;
	}
}
